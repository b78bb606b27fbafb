/*
 * Chooses which license class to build from the loaded fields and returns it as LicenseV1.
 */
package io.ralraro.license.core.support

import io.ktor.http.Url
import io.ralraro.license.core.LicenseType
import io.ralraro.license.core.LicenseV1
import io.ralraro.license.core.LicenseV2
import io.ralraro.license.core.LicenseV3
import io.ralraro.license.core.UserType
import org.joda.time.DateTime
import org.joda.time.Duration
import java.util.UUID

object LicenseFactory {
    // Builds the most specific license version that the supplied fields allow
    fun create(
        licensee: String,
        startDate: DateTime,
        duration: Duration,
        licenseType: LicenseType,
        rateLimit: Int,
        organisationId: String?,
        insightsServerUrl: Url?,
        licenseId: UUID?,
        userType: UserType?
    ): LicenseV1 {
        return when {
            // LicenseV3 needs all four optional fields, with organisationId non-blank. If any is
            // missing, the later branches take over and the extra fields are dropped; for example,
            // a licenseId with a null userType yields a LicenseV2 without the id.
            licenseId != null && !organisationId.isNullOrBlank() && insightsServerUrl != null && userType != null ->
                LicenseV3(
                    licensee,
                    startDate,
                    duration,
                    licenseType,
                    rateLimit,
                    organisationId,
                    insightsServerUrl,
                    licenseId,
                    userType
                )

            // A blank organisationId counts as absent, so it falls through to LicenseV1 even when
            // insightsServerUrl is set.
            !organisationId.isNullOrBlank() && insightsServerUrl != null ->
                LicenseV2(
                    licensee,
                    startDate,
                    duration,
                    licenseType,
                    rateLimit,
                    organisationId,
                    insightsServerUrl
                )

            else ->
                LicenseV1(licensee, startDate, duration, licenseType, rateLimit)
        }
    }
}
