/*
 * Extends the base license with an organisation ID and an insights server URL. Both fields are
 * folded into equality, hashing and text output, on top of the base class's results.
 */
package io.ralraro.license.core

import io.ktor.http.Url
import org.joda.time.DateTime
import org.joda.time.Duration

open class LicenseV2(
    licensee: String,
    startDate: DateTime,
    duration: Duration,
    licenseType: LicenseType,
    rateLimit: Int,
    val organisationId: String,
    val insightsServerURL: Url,
) : LicenseV1(licensee, startDate, duration, licenseType, rateLimit) {
    /**
     * Base fields are compared first; after that, both added fields must match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LicenseV2) return false
        if (!super.equals(other)) return false
        if (organisationId != other.organisationId) return false
        if (insightsServerURL != other.insightsServerURL) return false

        return true
    }

    override fun toString(): String {
        val builder = StringBuilder()
        builder.append(super.toString());
        builder.append("Organisation ID: ${organisationId}\n")
        builder.append("Insights server: ${insightsServerURL}\n")
        return builder.toString()
    }

    /**
     * Mixes both fields into the base hash with factor 31, using the same fields as equals so that
     * equal licenses hash alike.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + organisationId.hashCode()
        result = 31 * result + insightsServerURL.hashCode()
        return result
    }
}
