/*
 * One process-wide HttpClient with a five-second connect timeout that follows every redirect.
 */
package io.ralraro.license.core.internal

import java.net.http.HttpClient
import java.time.Duration

object SharedHttpClient {
    private val client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5))
        .followRedirects(HttpClient.Redirect.ALWAYS)
        .build();

    fun getHttpClient(): HttpClient {
        return client;
    }
}
