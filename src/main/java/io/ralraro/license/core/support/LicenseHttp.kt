/*
 * Provides one shared HTTP client, built once when the file loads, plus a request hook that stamps
 * each request with the current product's user agent.
 */
package io.ralraro.license.core.support

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.apache.Apache
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ralraro.license.core.LicenseResolver
import java.time.Duration

private val TIMEOUT = Duration.ofSeconds(5)

private val client = HttpClient(Apache) {
    configureClient(this)
}

fun getClient(): HttpClient = client

fun HttpRequestBuilder.configureRequest() = addUserAgentHeader(this)

fun addUserAgentHeader(builder: HttpRequestBuilder) {
    // The provider is read on every call, so the header follows the product that is current when
    // the request is built.
    builder.header("User-Agent", LicenseResolver.currentProductProvider.userAgent)
}

private fun configureTimeouts(configuration: HttpTimeout.HttpTimeoutCapabilityConfiguration) {
    configuration.connectTimeoutMillis = TIMEOUT.toMillis()
    configuration.requestTimeoutMillis = TIMEOUT.toMillis()
}

private fun configureClient(config: HttpClientConfig<*>) {
    // Non-success statuses come back as responses instead of exceptions, so callers must check the
    // status.
    config.expectSuccess = false
    config.followRedirects = true

    config.install(HttpTimeout) {
        configureTimeouts(this)
    }
}
