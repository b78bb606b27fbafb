/*
 * Defines a license source: subclasses supply the raw text, a location and a description. The load
 * method parses the text with the given public key and rejects expired licenses. A null result
 * from load means no usable license, whether the text was missing, blank or expired. This lets a
 * caller simply move on to the next source.
 */
package io.ralraro.license.core.providers.sources

import io.ralraro.commons.logging.RalraroLogger
import io.ralraro.license.core.LicenseV1
import io.ralraro.license.core.providers.LicenseLoaderContext
import io.ralraro.license.core.support.LicenseLoader
import io.ralraro.license.core.support.dateTimeFormatter
import org.joda.time.DateTime
import java.security.PublicKey

abstract class LicenseProvider {
    /**
     * The logger is created from the runtime class, so log lines name the concrete subclass.
     */
    val logger = RalraroLogger.getLogger(this::class.java)

    abstract fun describe(): String?

    abstract val licenseText: String?

    abstract val location: String?

    fun load(publicKey: PublicKey, context: LicenseLoaderContext? = null): LicenseV1? {
        val describedSource = describe() ?: "(unknown source)"
        val describedLocation = location ?: "(unknown path)"
        logger.debug("Attempting to load license from {} ({})", describedSource, describedLocation)
        val license = loadLicense(publicKey, context)
        if (license != null) {
            // A now value in the context lets callers check expiry at a fixed instant; without
            // one, the current time is used.
            val now = context?.now ?: DateTime.now()
            if (!license.isExpired(now)) {
                return license
            } else {
                val formattedDate = dateTimeFormatter().print(now)
                val location = location ?: "(unknown location)"
                // An expired license is reported but not returned, so it is handled the same way
                // as a missing one.
                logger.printlnWarn("WARNING: License loaded from $location is expired as of $formattedDate")
                return null
            }
        }

        return null
    }

    /**
     * Reads licenseText once into a local. A null or blank value returns null without calling the
     * parser; otherwise the result of LicenseLoader.loadFromString is logged with its type and
     * returned.
     */
    open fun loadLicense(publicKey: PublicKey, context: LicenseLoaderContext? = null): LicenseV1? {
        val licenseText = licenseText
        if (licenseText.isNullOrBlank()) {
            val describedSource = describe() ?: this::class.java.simpleName
            logger.debug("Skipping license source {} because no license text was found.", describedSource)
            return null
        }

        return LicenseLoader.loadFromString(licenseText, publicKey).also { license ->
            val describedSource = describe() ?: this::class.java.simpleName
            logger.debug("Loaded {} license from {}.", license.licenseType, describedSource)
        }
    }
}
