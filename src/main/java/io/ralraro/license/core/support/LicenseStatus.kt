/*
 * Models the result of a license status check as a closed set of cases that Jackson reads and
 * writes polymorphically.
 */
package io.ralraro.license.core.support

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

/**
 * Each object carries a "type" property whose value picks the subclass, so these names are the
 * JSON contract: renaming a Kotlin class is harmless, but changing a name here stops JSON written
 * with the old name from being read back.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes(
    value = [
        JsonSubTypes.Type(LicenseStatus.Ok::class, name = "ok"),
        JsonSubTypes.Type(LicenseStatus.OkWithWarning::class, name = "okWithWarning"),
        JsonSubTypes.Type(LicenseStatus.Revoked::class, name = "revoked"),
        JsonSubTypes.Type(LicenseStatus.Refreshed::class, name = "refreshed"),
        JsonSubTypes.Type(LicenseStatus.Unknown::class, name = "unknown"),
    ]
)
sealed class LicenseStatus {
    /**
     * Ok carries no data, so it is a plain class, because a data class needs at least one
     * property; equality checks only the type.
     */
    class Ok : LicenseStatus() {
        override fun equals(other: Any?): Boolean = other is Ok

        override fun toString(): String = "Ok"
    }

    data class OkWithWarning(
        @param:JsonProperty("warning")
        @get:JsonProperty("warning")
        val warning: String,
    ) : LicenseStatus() {
        override fun toString(): String = "OkWithWarning(warning='$warning')"
    }

    data class Revoked(
        @param:JsonProperty("message")
        @get:JsonProperty("message")
        val message: String,
    ) : LicenseStatus() {
        override fun toString(): String = "Revoked(message='$message')"
    }

    data class Refreshed(
        @param:JsonProperty("license")
        @get:JsonProperty("license")
        val license: String,
    ) : LicenseStatus() {
        /**
         * Printing this status shows only its name, never the license string it carries.
         */
        override fun toString(): String = "Refreshed"
    }

    data class Unknown(
        @param:JsonProperty("message")
        @get:JsonProperty("message")
        val message: String,
    ) : LicenseStatus() {
        override fun toString(): String = "Unknown(message='$message')"
    }
}
