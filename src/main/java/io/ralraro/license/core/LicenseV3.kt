/*
 * Adds a license ID and a user type to LicenseV2 and gives service accounts unlimited use. It does
 * this both by replacing the rate limit passed to the parent and by reporting itself as unlimited.
 */
package io.ralraro.license.core

import io.ktor.http.Url
import io.ralraro.license.core.support.UNLIMITED_RATE
import org.joda.time.DateTime
import org.joda.time.Duration
import java.util.UUID

open class LicenseV3(
    licensee: String,
    startDate: DateTime,
    duration: Duration,
    licenseType: LicenseType,
    rateLimit: Int,
    organisationId: String,
    insightsServerURL: Url,
    val licenseId: UUID,
    val userType: UserType,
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
     * Equal only when the LicenseV2 fields, the license ID and the user type all match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LicenseV3) return false
        if (!super.equals(other)) return false
        if (licenseId != other.licenseId) return false
        if (userType != other.userType) return false

        return true
    }

    override fun toString(): String {
        val builder = StringBuilder()
        builder.append(super.toString());
        builder.append("License ID: ${licenseId}\n")
        return builder.toString()
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + licenseId.hashCode()
        result = 31 * result + userType.hashCode()
        return result
    }

    /**
     * True if the base rules already say unlimited, or for any service account, whatever rate it
     * was built with.
     */
    override val isUnlimitedLicense: Boolean
        get() {
            return super.isUnlimitedLicense || (userType == UserType.SERVICE_ACCOUNT)
        }
}

/**
 * Example: a rate of 100 with a service account gives UNLIMITED_RATE; with any other user type it
 * stays 100.
 */
fun toRateLimit(rateLimit: Int, userType: UserType): Int {
    return if (userType == UserType.SERVICE_ACCOUNT) UNLIMITED_RATE else rateLimit
}
