package io.ralraro.license.core.status

import io.ralraro.license.core.LicenseResolver
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.time.Duration

private val requestTimeout = Duration.ofSeconds(5)

val client = OkHttpClient.Builder()
    .connectTimeout(requestTimeout)
    .callTimeout(requestTimeout)
    .followRedirects(true)
    .build()

val emptyBody = byteArrayOf().toRequestBody(null)

fun newRequestBuilder(url: HttpUrl): Request.Builder =
    Request.Builder().url(url).header("User-Agent", LicenseResolver.currentProductProvider.userAgent)
