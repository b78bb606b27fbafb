/*
 * Base for license sources: subclasses supply readText, describe and getSourceLocation, and the
 * shared methods turn the text into a license. loadLicense logs the attempt and calls
 * parseLicense. parseLicense returns null for blank text and otherwise parses the text against the
 * public key. loadLicense then discards any license that has expired as of the context's now, or
 * the current time, and prints a warning.
 */
package io.ralraro.license.core.providers.loader

import io.ralraro.commons.logging.RalraroLogger
import io.ralraro.license.core.LicenseV1
import io.ralraro.license.core.status.DateFormats
import io.ralraro.license.core.status.LicenseParser
import org.joda.time.DateTime
import java.security.PublicKey

abstract class LicenseSource {
    /**
     * The logger is named after the concrete subclass, because this::class is the runtime class.
     */
    val logger = RalraroLogger.getLogger(this::class.java)

    abstract fun describe(): String?

    abstract fun getSourceLocation(): String?

    abstract fun readText(): String?

    open fun parseLicense(publicKey: PublicKey, options: LicenseLoaderContext? = null): LicenseV1? {
        val text = readText()

        if (text.isNullOrBlank()) {
            logger.debug(
                "Skipping license source {} because no license text was found.",
                describe() ?: this::class.java.simpleName
            )
            return null
        }

        val license = LicenseParser.parse(text, publicKey)

        logger.debug(
            "Loaded {} license from {}.",
            license.licenseType,
            describe() ?: this::class.java.simpleName
        )

        return license
    }

    fun loadLicense(publicKey: PublicKey, options: LicenseLoaderContext? = null): LicenseV1? {
        val describedSource = describe() ?: "(unknown source)"
        val sourceLocation = getSourceLocation() ?: "(unknown path)"

        logger.debug("Attempting to load license from {} ({})", describedSource, sourceLocation)

        return parseLicense(publicKey, options)?.also {
            // When the context supplies now, it replaces the current time for the expiry check.
            val asOf = options?.now ?: DateTime.now()
            if (it.isExpired(asOf)) {
                val asOfDate = DateFormats.displayFormatter.print(asOf)
                val path = getSourceLocation() ?: "(unknown location)"
                logger.printlnWarn("WARNING: License loaded from $path is expired as of $asOfDate")
                // This return exits loadLicense itself, not just the also block, so an expired
                // license yields null.
                return null
            }
        }
    }
}
