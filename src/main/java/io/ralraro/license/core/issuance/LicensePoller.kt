/*
 * Asks the server over and over whether a license has been issued for a code, blocking the calling
 * thread between attempts. pollForLicense runs the loop and hands each HTTP GET to pollOnce, which
 * returns null for a 202, for a non-2xx status, or for a body it cannot use. Exceptions thrown by
 * pollOnce are counted by kind and logged, and the loop goes on. The first non-null license is
 * returned, or null once every attempt is used up.
 */
package io.ralraro.license.core.issuance

import com.fasterxml.jackson.databind.JsonNode
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.network.sockets.SocketTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.Url
import io.ktor.http.appendPathSegments
import io.ktor.http.takeFrom
import io.ralraro.commons.logging.RalraroLogger
import io.ralraro.license.core.support.addUserAgentHeader
import io.ralraro.license.core.support.getClient
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking

class LicensePoller(private val baseUrl: Url) {
    val logger = RalraroLogger.getLogger(javaClass)

    /**
     * Makes up to maxAttempts tries; with 60 attempts at 2000 ms that is about two minutes of
     * sleeping plus request time. A zero or negative maxAttempts skips the loop and returns null
     * at once.
     */
    fun pollForLicense(
        code: String,
        maxAttempts: Int,
        pollIntervalMillis: Long,
    ): String? {
        // These counters feed only the final summary log.
        var timeoutFailures = 0
        var connectivityFailures = 0
        var otherFailures = 0

        repeat(maxAttempts) { attempt ->
            val attemptNumber = attempt + 1
            try {
                val license = pollOnce(code)
                if (license != null) {
                    // This non-local return exits pollForLicense from inside the repeat lambda and
                    // skips the sleep.
                    return license
                }
            } catch (e: Exception) {
                // Timeout types are checked first, so a timeout that is also an IOException is
                // counted as a timeout, not as a connectivity failure.
                when (e) {
                    is SocketTimeoutException,
                    is ConnectTimeoutException,
                    is HttpRequestTimeoutException,
                    -> {
                        timeoutFailures++
                        logger.warn(
                            "License poll attempt {}/{} timed out after waiting for server response. Check network/proxy settings and retry.",
                            attemptNumber,
                            maxAttempts,
                            e,
                        )
                    }
                    is IOException -> {
                        connectivityFailures++
                        val message = e.message ?: e::class.java.simpleName
                        logger.warn(
                            "License poll attempt {}/{} failed due to network/connectivity error: {}",
                            attemptNumber,
                            maxAttempts,
                            message,
                            e,
                        )
                    }
                    else -> {
                        otherFailures++
                        logger.warn(
                            "License poll attempt {}/{} failed unexpectedly.",
                            attemptNumber,
                            maxAttempts,
                            e,
                        )
                    }
                }
            }

            // Sleeps after every attempt that did not return, the last one included. It is outside
            // the try, so an InterruptedException propagates to the caller.
            TimeUnit.MILLISECONDS.sleep(pollIntervalMillis)
        }

        logger.warn(
            "License polling ended with no issued license after {} attempts. Timeout failures: {}, connectivity failures: {}, other failures: {}.",
            maxAttempts,
            timeoutFailures,
            connectivityFailures,
            otherFailures,
        )
        return null
    }

    private fun pollOnce(code: String): String? {
        val pollUrl =
            URLBuilder(baseUrl).apply {
                appendPathSegments("api", "license", "poll")
                parameters.append("code", code)
            }.build()
        // runBlocking turns the suspending Ktor call into a blocking one on the current thread,
        // and the whole body is read as text before the pair is returned.
        val (status, body) =
            runBlocking {
                val client = getClient()
                val request = HttpRequestBuilder()
                request.url.takeFrom(pollUrl)
                addUserAgentHeader(request)
                request.method = HttpMethod.Get
                val response = HttpStatement(request, client).execute()
                response.status.value to response.bodyAsText()
            }

        // 202: no license issued yet, keep polling
        if (status == 202) {
            return null
        }

        // Any other 2xx, such as 200, falls through to parsing.
        if (status !in 200..299) {
            val bodyText = body.ifBlank { "(empty)" }
            logger.warn("License poll endpoint returned non-success status {} with body: {}", status, bodyText)
            return null
        }

        return try {
            val node: JsonNode = JsonSupport.objectMapper.readTree(body)
            // A 2xx body without a license field is treated like a pending request.
            if (node.has("license")) node["license"].asText() else null
        } catch (error: Exception) {
            // Parse failures are logged and swallowed, so the loop keeps polling.
            logger.warn("Failed to parse response body: $body", error)
            null
        }
    }
}
