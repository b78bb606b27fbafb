/*
 * Adds a license ID and user type to LicenseV2. The rate limit passed to the parent first goes
 * through toRateLimit with the user type. equals and hashCode add both new fields, and service
 * accounts count as unlimited.
 */
package io.ralraro.license.core.status

import io.ralraro.license.core.LicenseType
import io.ralraro.license.core.UserType
import io.ralraro.license.core.toRateLimit
import okhttp3.HttpUrl
import org.joda.time.DateTime
import org.joda.time.Duration
import java.util.UUID

class LicenseV3(
    licensee: String,
    startDate: DateTime,
    duration: Duration,
    licenseType: LicenseType,
    rateLimit: Int,
    organisationId: String,
    insightsServerURL: HttpUrl,
    val licenseId: UUID,
    val userType: UserType
) : LicenseV2(
    licensee,
    startDate,
    duration,
    licenseType,
    toRateLimit(rateLimit, userType),
    organisationId,
    insightsServerURL,
) {
    /**
     * Appends the license ID line after the parent's text.
     */
    override fun toString(): String {
        return buildString {
            append(super.toString())
            append("License ID: $licenseId\n")
        }
    }

    /**
     * Parent equality must hold first, then both added fields must match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LicenseV3) return false

        if (!super.equals(other)) return false
        if (licenseId != other.licenseId) return false
        if (userType != other.userType) return false

        return true
    }

    /**
     * True when the parent's check passes or the user type is SERVICE_ACCOUNT, whatever the rate
     * limit.
     */
    override val isUnlimitedLicense: Boolean
        get() {
            return super.isUnlimitedLicense || (userType == UserType.SERVICE_ACCOUNT)
        }

    /**
     * Folds the two added fields into the parent hash, in the same order as equals, with the usual
     * 31 multiplier.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + licenseId.hashCode()
        result = 31 * result + userType.hashCode()
        return result
    }

}
