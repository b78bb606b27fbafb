/*
 * Holds the shared HTTP client, JSON mapper and user-agent string, plus a request-builder factory
 * that attaches license authorization.
 */
package io.ralraro.reporter.api.client

import io.ralraro.license.core.LicenseV3
import io.ralraro.reporter.internal.util.ObjectMapperHolder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.time.Duration
import java.util.UUID

/**
 * The 5-second limit here covers only connecting; redirects are followed automatically.
 */
val HTTP_CLIENT: HttpClient = HttpClient.newBuilder()
    .connectTimeout(Duration.ofSeconds(5))
    .followRedirects(HttpClient.Redirect.ALWAYS)
    .build()

val OBJECT_MAPPER = ObjectMapperHolder.mapper

/**
 * Lazy, so the JAR manifest behind JarVersionInfo is only read when the first request is built.
 */
val USER_AGENT: String by lazy {
    buildUserAgent()
}

fun newRequest(license: LicenseV3): HttpRequest.Builder = newRequest(license.licenseId)
/**
 * This per-request timeout bounds waiting for the response, separate from the client's connect
 * timeout.
 */
fun newRequest(licenseId: UUID): HttpRequest.Builder {
    return HttpRequest.newBuilder()
        .header("User-Agent", USER_AGENT)
        .header("Authorization", "license $licenseId")
        .timeout(Duration.ofSeconds(5))
}

private fun buildUserAgent(): String {
    val instance = JarVersionInfo.INSTANCE
    val javaVersion = System.getProperty("java.version")
    return "Ralraro-Reporter/${instance.groupId}:${instance.artifactId}:${instance.version} running on $javaVersion"
}
