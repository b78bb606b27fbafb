/*
 * The JSON shape LicenseFileStore writes and reads: the format version, the Base64 license, its
 * last known status, and the last validation time.
 */
package io.ralraro.license.core.internal

import com.fasterxml.jackson.annotation.JsonProperty
import io.ralraro.license.core.support.LicenseStatus
import org.joda.time.DateTime

data class LicenseRecord(
    @JsonProperty("version") val version: LicenseVersion,
    @JsonProperty("license") val license: String,
    @JsonProperty("status") val status: LicenseStatus,
    @JsonProperty("lastValidated") val lastValidated: DateTime,
)
