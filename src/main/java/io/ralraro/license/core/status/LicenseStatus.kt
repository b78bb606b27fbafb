/*
 * Models a license status check result as a closed set of cases. Jackson writes and reads each
 * case as a JSON object whose "type" property names the case, and the other fields hold the
 * warning, message or license text.
 */
package io.ralraro.license.core.status

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

/**
 * The "type" value picks the subclass when reading, so renaming a name here stops JSON written
 * with the old name from being read.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes(
    JsonSubTypes.Type(value = LicenseStatus.Ok::class, name = "ok"),
    JsonSubTypes.Type(value = LicenseStatus.OkWithWarning::class, name = "okWithWarning"),
    JsonSubTypes.Type(value = LicenseStatus.Revoked::class, name = "revoked"),
    JsonSubTypes.Type(value = LicenseStatus.Refreshed::class, name = "refreshed"),
    JsonSubTypes.Type(value = LicenseStatus.Unknown::class, name = "unknown"),
)
sealed class LicenseStatus {
    class Ok : LicenseStatus() {
        /**
         * Ok has no fields, so this override makes any two instances compare equal.
         */
        override fun equals(other: Any?): Boolean = other is Ok

        override fun toString(): String = "Ok"
    }

    /**
     * The param and get targets carry the same name, so the key the constructor reads is the key
     * the getter writes.
     */
    data class OkWithWarning(@param:JsonProperty("warning") @get:JsonProperty("warning") val warning: String) : LicenseStatus() {
        override fun toString(): String = "OkWithWarning(warning='$warning')"
    }

    data class Revoked(@param:JsonProperty("message") @get:JsonProperty("message") val message: String) : LicenseStatus() {
        override fun toString(): String = "Revoked(message='$message')"
    }

    data class Refreshed(@param:JsonProperty("license") @get:JsonProperty("license") val license: String) : LicenseStatus() {
        // The license text is kept out of the string form
        override fun toString(): String = "Refreshed"
    }

    data class Unknown(@param:JsonProperty("message") @get:JsonProperty("message") val message: String) : LicenseStatus() {
        override fun toString(): String = "Unknown(message='$message')"
    }
}
