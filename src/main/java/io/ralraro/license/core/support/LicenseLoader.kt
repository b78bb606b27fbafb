/*
 * Turns an encoded license key into a license object. The text is decoded and parsed, its
 * signature is checked with the given public key, and then its named fields are read and handed to
 * LicenseFactory, which picks the class. Parse failures and failed checks both surface as
 * LicenseLoadException.
 */
package io.ralraro.license.core.support

import io.ktor.http.Url
import io.ralraro.license.core.Base64Util
import io.ralraro.license.core.LicenseLoadException
import io.ralraro.license.core.LicenseType
import io.ralraro.license.core.LicenseV1
import io.ralraro.license.core.UserType
import javax0.license3j.License
import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.format.PeriodFormat
import java.io.File
import java.security.PublicKey

object LicenseLoader {
    fun loadFromFile(file: File, publicKey: PublicKey): LicenseV1 {
        return loadFromString(file.readText(), publicKey)
    }

    fun loadFromString(licenseText: String, publicKey: PublicKey): LicenseV1 {
        val license = parseLicenseKey(licenseText)
        // Fields are read only after the check succeeds. licensee through rateLimit are read
        // without null checks, while the last four use safe calls and stay null when absent.
        if (license.isOK(publicKey)) {
            val licensee = license.get("licensee").string
            val startDate = DateTime(license.get("startDate").string)
            val durationText = license.get("duration").string

            // ISO-8601 durations start with "PT"; anything else is a human-readable period
            val duration = when {
                // In the other branch, a period such as months is anchored at startDate, so its
                // length in milliseconds follows that start date's calendar.
                durationText.startsWith("PT") -> Duration.parse(durationText)
                else -> PeriodFormat.getDefault().parsePeriod(license.get("duration").string).toDurationFrom(startDate)
            }

            // valueOf is case-sensitive and throws for a name that is not a LicenseType constant.
            val licenseType = license.get("licenseType").string.let { LicenseType.valueOf(it) }
            val rateLimit = license.get("rateLimit").int
            val organisationId = license.get("organisationId")?.string
            val insightsServerUrl = license.get("insightsServerURL")?.string?.let { Url(it) }
            val licenseId = license.get("licenseId")?.uuid
            val userType = license.get("userType")?.string?.let { UserType.valueOf(it) }

            return LicenseFactory.create(
                licensee = licensee,
                startDate = startDate,
                duration = duration,
                licenseType = licenseType,
                rateLimit = rateLimit,
                organisationId = organisationId,
                insightsServerUrl = insightsServerUrl,
                licenseId = licenseId,
                userType = userType
            )
        } else {
            throw LicenseLoadException("Invalid license: $licenseText")
        }
    }

    private fun parseLicenseKey(licenseKey: String): License {
        try {
            return License.Create.from(decodeKey(licenseKey))
        } catch (e: Exception) {
            // The original exception is not attached, so the cause of a parse failure is lost
            // here.
            throw LicenseLoadException("Unable to parse license key. Please ensure it is a valid Ralraro license key.")
        }
    }

    private fun decodeKey(licenseKey: String): ByteArray = Base64Util.decode(licenseKey, "LICENSE")
}
