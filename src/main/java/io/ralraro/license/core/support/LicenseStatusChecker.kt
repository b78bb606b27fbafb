/*
 * Asks the insights server for a license's current state and turns the reply into a LicenseStatus.
 * The URL is built from the license's server address, organisation id and license id. The POST
 * runs synchronously, and only the status code and body text leave the blocking section. The
 * request itself sits outside the try, so its exceptions reach the caller, while failures in
 * reading the reply become Unknown.
 */
package io.ralraro.license.core.support

import io.ktor.client.request.post
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.URLBuilder
import io.ktor.http.appendPathSegments
import io.ktor.http.contentType
import io.ralraro.license.core.LicenseV3
import io.ralraro.license.core.issuance.JsonSupport
import kotlinx.coroutines.runBlocking

internal fun LicenseV3.checkStatus(): LicenseStatus {
    val url = URLBuilder(insightsServerURL)
        .appendPathSegments("api", "orgs", organisationId, "licenses", "status", licenseId.toString())
        .build()

    // runBlocking lets non-suspending code call this, and the caller's thread waits until the body
    // has been read.
    val (statusCode, bodyText) = runBlocking {
        val response = getClient().post(url) {
            configureRequest()
            contentType(ContentType.Application.Json)
        }

        response.status.value to response.bodyAsText()
    }

    return try {
        // The body is parsed before the status is checked, so a body that is not valid JSON falls
        // to the catch whatever the code.
        val json = JsonSupport.objectMapper.readTree(bodyText)

        when (statusCode) {
            200 -> {
                when {
                    // refreshedLicense takes priority, so a 200 body holding both fields gives
                    // Refreshed and drops the warning.
                    json.has("refreshedLicense") -> {
                        val refreshedLicense = json["refreshedLicense"].asText()
                        logger.info("Received refreshed license from server.")
                        LicenseStatus.Refreshed(refreshedLicense)
                    }

                    json.has("warning") -> {
                        val warning = json["warning"].asText()
                        LicenseStatus.OkWithWarning(warning)
                    }

                    else -> {
                        LicenseStatus.Ok()
                    }
                }
            }

            410 -> {
                // A 410 body without "error" gives null here, and the resulting exception becomes
                // Unknown.
                val errorMessage = json["error"].asText()
                LicenseStatus.Revoked(errorMessage)
            }

            else -> {
                logger.warn(
                    "Unable to check license revocation status for {}: Server returned a {} with body {}",
                    this.licenseId,
                    statusCode,
                    bodyText.ifBlank { "(empty)" })
                // Any other code, such as 404 or 500, gives Unknown naming that code.
                LicenseStatus.Unknown("Unexpected response code $statusCode")
            }
        }


    } catch (e: Exception) {
        logger.warn("Invalid response body for license check: ${e.message}", e)
        LicenseStatus.Unknown("Unexpected response. Status=$statusCode, body=$bodyText")
    }
}
