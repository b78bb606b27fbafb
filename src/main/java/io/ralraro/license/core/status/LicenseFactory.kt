/*
 * Picks the richest license class whose required optional fields are all present, falling back
 * from V3 to V2 to V1, so callers always get a LicenseV1 or a subtype.
 */
package io.ralraro.license.core.status

import io.ralraro.license.core.LicenseType
import io.ralraro.license.core.LicenseV1
import io.ralraro.license.core.UserType
import okhttp3.HttpUrl
import org.joda.time.DateTime
import org.joda.time.Duration
import java.util.UUID

/**
 * For example, a licenseId with a null userType, organisationId "acme" and a URL skips V3 and
 * yields V2, while a blank organisationId such as " " goes straight to V1.
 */
object LicenseFactory {
    // Builds the most specific license version that the supplied optional fields allow.
    fun create(
        licensee: String,
        startDate: DateTime,
        duration: Duration,
        licenseType: LicenseType,
        rateLimit: Int,
        organisationId: String?,
        insightsServerURL: HttpUrl?,
        licenseId: UUID?,
        userType: UserType?
    ): LicenseV1 =
        licenseId?.let { if(!organisationId.isNullOrBlank() && insightsServerURL != null && userType != null) LicenseV3(licensee, startDate, duration, licenseType, rateLimit, organisationId, insightsServerURL, licenseId, userType) else null }
            ?: organisationId?.let { if(!organisationId.isNullOrBlank() && insightsServerURL != null) LicenseV2(licensee, startDate, duration, licenseType, rateLimit, organisationId, insightsServerURL) else null }
                ?: LicenseV1(licensee, startDate, duration, licenseType, rateLimit)
}
