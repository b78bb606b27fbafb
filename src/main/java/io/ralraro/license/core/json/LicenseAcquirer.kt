/*
 * Runs the interactive license request: makes a one-time code, prints the validation page the user
 * must open, then polls until a license is issued. Every failure is reported to the user and
 * becomes a null return.
 */
package io.ralraro.license.core.json

import io.ralraro.commons.logging.RalraroLogger
import okhttp3.HttpUrl

class LicenseAcquirer(
    private val baseUrl: HttpUrl
) {
    private val codeGenerator = LicenseCodeGenerator()
    private val pollClient = LicensePollClient(baseUrl)

    private val logger = RalraroLogger.getLogger(this.javaClass)

    fun awaitLicense(
        maxAttempts: Int = 60,
        intervalMillis: Long = 2000L
    ): String? {
        val code = codeGenerator.generateCode()
        // Resolved relative to baseUrl, so a base path without a trailing slash has its last
        // segment replaced.
        val validateUrl = baseUrl.resolve("dashboard/validate-license?code=$code")
            ?: throw IllegalStateException("Invalid license validation URL")

        logger.printlnInfo("Please visit $validateUrl and validate your license request")

        val license = try {
            pollClient.pollForLicense(code, maxAttempts, intervalMillis)
        } catch (e: Exception) {
            // Restores the interrupt flag so callers can still see the interruption.
            if (e is InterruptedException) Thread.currentThread().interrupt()
            logger.debug("License polling failed", e)
            logger.printlnError("Error while waiting for license to be issued. Please try again.")
            return null
        }

        if (license.isNullOrBlank()) {
            logger.printlnWarn("No license was issued. Please try again.")
            return null
        }

        logger.printlnSuccess("License successfully retrieved.")
        return license
    }
}
