/*
 * Asks the license server for one license's status by POSTing an empty JSON request to an
 * organisation-scoped path, then turns the reply into a LicenseStatus. The status code picks the
 * case and the parsed body's fields fill it. Any exception while parsing or reading those fields
 * becomes Unknown.
 */
package io.ralraro.license.core.status

import io.ralraro.license.core.json.ObjectMapperHolder
import java.net.URLEncoder

internal fun LicenseV3.fetchStatus(): LicenseStatus {
    // Only the license id is URL-encoded, and organisationId goes into the path as is.
    val statusCheckPath = "/api/orgs/" + organisationId + "/licenses/status/" + URLEncoder.encode(licenseId.toString(), "UTF-8")
    val url = insightsServerURL.resolve(statusCheckPath)
        ?: throw IllegalStateException("Invalid license status URL")
    val request = LicenseHttp.newRequestBuilder(url)
        .header("Content-Type", "application/json")
        .post(LicenseHttp.getEmptyBody())
        .build()

    return LicenseHttp.getClient().newCall(request).execute().use { response ->
        val body = response.body?.string() ?: ""
        try {
            // The body is parsed before the code is checked, so a non-JSON body, even on a 500,
            // lands in the catch with its text instead of the code message.
            val jsonNode = ObjectMapperHolder.objectMapper.readTree(body)
            when (response.code) {
                200 -> {
                    // refreshedLicense is checked before warning, so a body holding both gives
                    // Refreshed and drops the warning.
                    if (jsonNode.has("refreshedLicense")) {
                        val license = jsonNode["refreshedLicense"].asText()
                        logger.info("Received refreshed license from server.")
                        LicenseStatus.Refreshed(license)
                    } else if (jsonNode.has("warning")) {
                        val warning = jsonNode["warning"].asText()
                        LicenseStatus.OkWithWarning(warning)
                    } else {
                        LicenseStatus.Ok()
                    }
                }
                // 410 Gone: the license has been revoked
                410 -> {
                    // A 410 body without an error field makes this throw, and the catch turns that
                    // into Unknown.
                    val error = jsonNode["error"].asText()
                    LicenseStatus.Revoked(error)
                }
                else -> {
                    val bodyStr = if (body.isBlank()) "(empty)" else body
                    logger.warn(
                        "Unable to check license revocation status for {}: Server returned a {} with body {}",
                        licenseId,
                        response.code,
                        bodyStr,
                    )
                    // For example, a 503 with a JSON body gives Unknown("Unexpected response code
                    // 503").
                    LicenseStatus.Unknown("Unexpected response code ${response.code}")
                }
            }
        } catch (e: Exception) {
            logger.warn("Invalid response body for license check: ${e.message}", e)
            LicenseStatus.Unknown("Unexpected response. Status=${response.code}, body=$body")
        }
    }
}
