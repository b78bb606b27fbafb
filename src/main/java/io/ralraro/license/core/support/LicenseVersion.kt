/*
 * Record format version, written to JSON as the lowercase name and read back case-insensitively.
 */
package io.ralraro.license.core.support

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue

enum class LicenseVersion {
    V1;

    @JsonValue
    fun toJsonValue(): String = this.name.lowercase()

    companion object Lookup {
        @JsonCreator
        @JvmStatic
        fun fromString(value: String): LicenseVersion {
            // An unknown value makes first throw NoSuchElementException.
            return entries.first { it.name.equals(value, ignoreCase = true) }
        }
    }
}
