/*
 * Passes request-builder and OkHttp client lookups on to LicenseHttp and adds no behavior of its
 * own.
 */
package io.ralraro.license.core.status

import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

object HttpSupport {
    fun requestBuilder(url: HttpUrl): Request.Builder = LicenseHttp.newRequestBuilder(url)

    fun client(): OkHttpClient = LicenseHttp.getClient()
}
