/*
 * Adds an organisation ID and an insights server URL to LicenseV1, and extends its text form,
 * equality and hash with both fields.
 */
package io.ralraro.license.core.status

import io.ralraro.license.core.LicenseType
import io.ralraro.license.core.LicenseV1
import okhttp3.HttpUrl
import org.joda.time.DateTime
import org.joda.time.Duration

open class LicenseV2(licensee: String, startDate: DateTime, duration: Duration, licenseType: LicenseType, rateLimit: Int, val organisationId: String, val insightsServerURL: HttpUrl): LicenseV1(licensee, startDate, duration, licenseType, rateLimit) {
    /**
     * Appends one newline-terminated line for each added field after the parent's text.
     */
    override fun toString(): String {
        return buildString {
            append(super.toString())
            append("Organisation ID: $organisationId\n")
            append("Insights server: $insightsServerURL\n")
        }
    }

    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        // Any LicenseV2 subtype is accepted here, and the parent's equals is checked before the
        // added fields.
        if(other !is LicenseV2) return false

        if(!super.equals(other)) return false
        if(organisationId != other.organisationId) return false
        if(insightsServerURL != other.insightsServerURL) return false

        return true
    }

    override fun hashCode(): Int {
        // Each added field is folded onto the parent hash with the usual multiplier of 31, which
        // keeps the hash consistent with equals.
        var result = super.hashCode()
        result = 31 * result + organisationId.hashCode()
        result = 31 * result + insightsServerURL.hashCode()
        return result
    }
}
