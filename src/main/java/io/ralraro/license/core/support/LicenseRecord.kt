/*
 * Holds one license string with its version, its latest status and when it was last validated,
 * under the same JSON property names in both directions.
 */
package io.ralraro.license.core.support

import com.fasterxml.jackson.annotation.JsonProperty
import org.joda.time.DateTime

data class LicenseRecord(
    @param:JsonProperty("version")
    @get:JsonProperty("version")
    val version: LicenseVersion,

    @param:JsonProperty("license")
    @get:JsonProperty("license")
    val license: String,

    @param:JsonProperty("status")
    @get:JsonProperty("status")
    val status: LicenseStatus,

    @param:JsonProperty("lastValidated")
    @get:JsonProperty("lastValidated")
    val lastValidated: DateTime,
)
