/*
 * A version tag for license files, written to JSON as its lowercase name and read back
 * case-insensitively.
 */
package io.ralraro.license.core.status

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue

enum class LicenseFileVersion {
    V1;

    @JsonValue
    fun lowerCaseName(): String {
        return this.name.lowercase()
    }

    companion object Lookup {
        @JvmStatic
        @JsonCreator
        fun fromString(value: String): LicenseFileVersion {
            // An unknown string makes first throw NoSuchElementException.
            return entries.first { it.name.equals(value, ignoreCase = true) }
        }
    }

}
