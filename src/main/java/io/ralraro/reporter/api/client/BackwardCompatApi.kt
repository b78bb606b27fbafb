/*
 * Posts a consumer-of-endpoint request to the insights server named in a license and turns the
 * reply into a list of operation usages. buildRequest starts from the shared newRequest builder,
 * so the user agent, license authorization and timeout are already set, and checkCompatibility
 * sends the result on the shared HTTP_CLIENT.
 */
package io.ralraro.reporter.api.client

import io.ktor.http.toURI
import io.ralraro.license.core.LicenseV3
import io.ralraro.reporter.backwardcompat.dto.ConsumerOfEndpointRequest
import io.ralraro.reporter.backwardcompat.dto.OperationUsageResponse
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class BackwardCompatApi {
    val logger: Logger = LoggerFactory.getLogger(this::class.java)

    /**
     * Returns a parsed list on a 200 JSON reply, an empty list on 404, and null on any other
     * status or any thrown exception, so callers can tell "nothing found" from "check failed".
     */
    fun checkCompatibility(req: ConsumerOfEndpointRequest, license: LicenseV3): List<OperationUsageResponse>? {
        return try {
            val request = buildRequest(license, req)
            val resp = HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofString())

            return when {
                // The substring test lets a value such as "application/json; charset=utf-8" match,
                // while a missing header becomes "" and falls through to null.
                resp.statusCode() == 200 && resp.headers().firstValue("Content-Type").orElse("").contains("application/json") -> {
                    OBJECT_MAPPER.readValue(resp.body(), Array<OperationUsageResponse>::class.java).toList()
                }
                resp.statusCode() == 404 -> {
                    logger.warn("Insights server returned 404 Not Found. The endpoint for checking backward compatibility may")
                    emptyList()
                }
                else -> null
            }
        } catch (e: Exception) {
            logger.warn("Failed to check compatibility with insights", e)
            null
        }
    }

    private fun buildRequest(license: LicenseV3, req: ConsumerOfEndpointRequest): HttpRequest {
        val builder = newRequest(license)
        val url = requireNotNull(license.insightsServerURL.toURI().resolve("/api/orgs/${license.organisationId}/operation/consumers"))
        return builder
            .uri(url)
            .header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(OBJECT_MAPPER.writeValueAsString(req)))
            .build()
    }
}
