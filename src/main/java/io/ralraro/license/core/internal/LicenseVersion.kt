/*
 * Version tag for stored records. Jackson writes it in lowercase, such as "v1", and parses any
 * casing; an unknown name throws NoSuchElementException.
 */
package io.ralraro.license.core.internal

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue

enum class LicenseVersion {
    V1;
    @JsonValue
    fun toJsonValue(): String = name.lowercase()
    companion object {
        @JvmStatic
        @JsonCreator
        fun parse(value: String): LicenseVersion = LicenseVersion.entries.first { it.name.equals(value, true) }
    }
}
