/*
 * Shares one OkHttpClient, an empty request body and a request builder that sets the User-Agent
 * for outgoing HTTP calls.
 */
package io.ralraro.license.core.status

import io.ralraro.license.core.LicenseResolver
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.time.Duration

/**
 * Five seconds caps both connecting and the whole call, redirects included.
 */
private val requestTimeout = Duration.ofSeconds(5)

object LicenseHttp {
private val client = OkHttpClient.Builder()
    .connectTimeout(requestTimeout)
    .callTimeout(requestTimeout)
    .followRedirects(true)
    .build()

private val emptyBody = byteArrayOf().toRequestBody(null)

fun getClient(): OkHttpClient = client

fun getEmptyBody(): RequestBody = emptyBody

// The User-Agent is read from the current product provider each time a builder is created.
fun newRequestBuilder(url: HttpUrl): Request.Builder =
    Request.Builder().url(url).header("User-Agent", LicenseResolver.currentProductProvider.userAgent)
}
