/*
 * Runs the interactive license handshake. It makes a random code, prints a dashboard URL carrying
 * that code for the user to approve, then blocks while the poller waits for the server to issue
 * the license. Outcomes reach the user through the logger's print methods, and every failure path
 * returns null.
 */
package io.ralraro.license.core.issuance

import io.ktor.http.URLBuilder
import io.ktor.http.Url
import io.ktor.http.appendPathSegments
import io.ralraro.commons.logging.RalraroLogger

class LicenseRequester(private val baseUrl: Url) {
    private val codeGenerator: CodeGenerator = CodeGenerator()
    private val poller: LicensePoller = LicensePoller(baseUrl)

    private val logger: RalraroLogger = RalraroLogger.getLogger(javaClass)

    fun fetchLicense(
        maxAttempts: Int = 60,
        pollIntervalMillis: Long = 2_000L,
    ): String? {
        val code = codeGenerator.generateCode()
        val approvalUrl =
            URLBuilder(baseUrl).apply {
                appendPathSegments("dashboard", "validate-license")
                parameters.append("code", code)
            }.build()

        logger.printlnInfo("Please visit $approvalUrl and validate your license request")

        val license =
            try {
                poller.pollForLicense(code = code, maxAttempts = maxAttempts, pollIntervalMillis = pollIntervalMillis)
            } catch (e: Exception) {
                // Catching the exception clears the thread's interrupt flag, for example when the
                // poller's sleep is interrupted, so the flag is set again for callers to see.
                if (e is InterruptedException) Thread.currentThread().interrupt()
                logger.debug("License polling failed", e)
                logger.printlnError("Error while waiting for license to be issued. Please try again.")
                return null
            }

        // A blank license is handled the same way as no license.
        if (license.isNullOrBlank()) {
            logger.printlnWarn("No license was issued. Please try again.")
            return null
        }

        logger.printlnSuccess("License successfully retrieved.")
        return license
    }
}
