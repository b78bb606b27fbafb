/*
 * Returns the java.net.http client that SharedHttpClient holds.
 */
package io.ralraro.license.core.utils

import io.ralraro.license.core.internal.SharedHttpClient
import java.net.http.HttpClient

object HttpClientProvider {
    fun client(): HttpClient = SharedHttpClient.getHttpClient()
}
