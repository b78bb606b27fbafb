/*
 * Turns a Base64 license key into a LicenseV1, whether it comes from a file, a URL or a string. A
 * file is read through the URL path, which takes the whole resource as UTF-8 text. loadFromString
 * then decodes and parses the key, rejects it unless it verifies against the given public key, and
 * reads the required fields before the optional ones. All of them are then passed to
 * LicenseFactory.
 */
package io.ralraro.license.core.internal

import io.ktor.http.Url
import io.ralraro.license.core.Base64Util
import io.ralraro.license.core.LicenseLoadException
import io.ralraro.license.core.LicenseType
import io.ralraro.license.core.LicenseV1
import io.ralraro.license.core.UserType
import io.ralraro.license.core.support.LicenseFactory
import java.io.File
import java.net.URL
import java.security.PublicKey
import javax0.license3j.License
import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.format.PeriodFormat

object LicenseDecoder {
    fun loadFromFile(file: File, publicKey: PublicKey): LicenseV1 {
        return loadFromUrl(file.toURI().toURL(), publicKey)
    }

    fun loadFromUrl(url: URL, publicKey: PublicKey): LicenseV1 {
        val licenseKey = url.readBytes().toString(Charsets.UTF_8)
        return loadFromString(licenseKey, publicKey)
    }

    @Throws(LicenseLoadException::class)
    fun loadFromString(licenseKey: String, publicKey: PublicKey): LicenseV1 {
        val license = parseLicense(licenseKey)
        // The check runs before any field is read, so a key that fails verification never yields a
        // license; the message quotes the key exactly as given.
        if (!license.isOK(publicKey)) throw LicenseLoadException("Invalid license: $licenseKey")

        val licensee = license.get("licensee").string
        val startDate = DateTime(license.get("startDate").string)

        val durationString = license.get("duration").string
        // An ISO string such as PT720H gives a fixed length. Any other text is read as a worded
        // period measured from startDate, so one month counts as 28 to 31 days.
        val duration = if (durationString.startsWith("PT")) Duration.parse(durationString)
        else PeriodFormat.getDefault().parsePeriod(license.get("duration").string).toDurationFrom(startDate)
        val licenseType = LicenseType.valueOf(license.get("licenseType").string)
        val rateLimit = license.get("rateLimit").int

        // These four fields may be absent from the key; each then stays null instead of failing.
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
    }

    /**
     * Every decode or parse failure becomes the same generic LicenseLoadException, and the cause
     * is not kept.
     */
    private fun parseLicense(licenseKey: String): License {
        return try {
            License.Create.from(decodeKey(licenseKey))
        } catch (e: Exception) {
            throw LicenseLoadException("Unable to parse license key. Please ensure it is a valid Ralraro license key.")
        }
    }

    private fun decodeKey(licenseKey: String) = Base64Util.decode(licenseKey, "LICENSE")
}
