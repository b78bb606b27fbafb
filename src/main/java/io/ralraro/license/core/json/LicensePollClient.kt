/*
 * Polls the license endpoint for a code until it answers with a license or the attempt budget is
 * used up. Each attempt sends one GET through the shared LicenseHttp client. A 202 means still
 * pending, and a 2xx JSON body with a license field yields the license. Any other answer or
 * exception counts as no license for that attempt. Failures are tallied by kind and summarised
 * once polling ends.
 */
package io.ralraro.license.core.json

import com.fasterxml.jackson.databind.JsonNode
import io.ralraro.commons.logging.RalraroLogger
import io.ralraro.license.core.status.LicenseHttp
import okhttp3.HttpUrl
import okhttp3.Response
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

class LicensePollClient(
    private val baseUrl: HttpUrl,
) {
    val logger = RalraroLogger.getLogger(this.javaClass)

    fun pollForLicense(code: String, maxAttempts: Int, intervalMillis: Long): String? {
        var timeoutFailures = 0
        var connectivityFailures = 0
        var otherFailures = 0

        // With maxAttempts 60 and intervalMillis 2000 the loop can sleep for up to 120 seconds
        // plus request time, and zero or fewer attempts return null at once.
        repeat(maxAttempts) {
            val attemptNumber = it + 1

            try {
                val license = pollOnce(code)
                if (license != null)
                    return license
            } catch (e: SocketTimeoutException) {
                timeoutFailures++
                logger.warn(
                    "License poll attempt {}/{} timed out after waiting for server response. Check network/proxy settings and retry.",
                    attemptNumber,
                    maxAttempts,
                    e
                )
            } catch (e: IOException) {
                connectivityFailures++
                val reason = e.message ?: e.javaClass.simpleName
                logger.warn(
                    "License poll attempt {}/{} failed due to network/connectivity error: {}",
                    attemptNumber,
                    maxAttempts,
                    reason,
                    e
                )
            } catch (e: Exception) {
                otherFailures++
                logger.warn("License poll attempt {}/{} failed unexpectedly.", attemptNumber, maxAttempts, e)
            }

            // Reached after every attempt without a license, including the last, so an exhausted
            // run ends with one extra sleep. An interrupt here is not caught and leaves the
            // method.
            TimeUnit.MILLISECONDS.sleep(intervalMillis)
        }

        logger.warn(
            "License polling ended with no issued license after {} attempts. Timeout failures: {}, connectivity failures: {}, other failures: {}.",
            maxAttempts,
            timeoutFailures,
            connectivityFailures,
            otherFailures
        )
        return null
    }

    private fun pollOnce(code: String): String? {
        val url = baseUrl.resolve("api/license/poll?code=$code")
            ?: throw IllegalStateException("Invalid license poll URL")
        val request = LicenseHttp.newRequestBuilder(url).get().build()

        LicenseHttp.getClient().newCall(request).execute().use { response ->
            return handleResponse(response)
        }
    }

    private fun handleResponse(response: Response): String? {
        // Pending answers return before the body is read, and the use block in pollOnce still
        // closes the response.
        if (response.code == 202) return null

        val body = response.body?.string() ?: ""

        return when (response.code) {
            in 200..299 -> {
                try {
                    val jsonNode: JsonNode = ObjectMapperHolder.objectMapper.readTree(body)
                    if (jsonNode.has("license")) jsonNode.get("license").asText() else null
                } catch (e: Exception) {
                    logger.warn("Failed to parse response body: $body", e)
                    null
                }
            }
            else -> {
                logger.warn(
                    "License poll endpoint returned non-success status {} with body: {}",
                    response.code,
                    body.ifBlank { "(empty)" }
                )
                null
            }
        }
    }
}
