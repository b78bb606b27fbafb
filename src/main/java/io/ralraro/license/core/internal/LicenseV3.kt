/*
 * Extends the core LicenseV2 with a license UUID and a user type. The insights address reaches the
 * parent as a ktor Url rebuilt from the java.net.URL's string form. Equality and hashing add both
 * new fields on top of the parent's results, while the text form adds only the license ID.
 */
package io.ralraro.license.core.internal

import io.ktor.http.Url
import io.ralraro.license.core.LicenseType
import io.ralraro.license.core.LicenseV2
import io.ralraro.license.core.UserType

import java.net.URL
import java.util.UUID
import org.joda.time.DateTime
import org.joda.time.Duration

open class LicenseV3(
    licensee: String,
    startDate: DateTime,
    duration: Duration,
    licenseType: LicenseType,
    rateLimit: Int,
    organisationId: String,
    insightsServerURL: URL,
    val licenseId: UUID,
    val userType: UserType
) : LicenseV2(licensee, startDate, duration, licenseType, rateLimit, organisationId, Url(insightsServerURL.toString())) {
    override fun toString(): String {
        return buildString {
            append(super.toString())
            append("License ID: $licenseId\n")
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LicenseV3) return false
        // The parent's comparison runs first, so a V3 never equals an object the parent already
        // considers different.
        if (!super.equals(other)) return false

        if (licenseId != other.licenseId) return false
        if (userType != other.userType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Only the two fields that equals compares are folded in, so equal licenses always hash
        // equally.
        result = 31 * result + licenseId.hashCode()
        result = 31 * result + userType.hashCode()
        return result
    }
}
