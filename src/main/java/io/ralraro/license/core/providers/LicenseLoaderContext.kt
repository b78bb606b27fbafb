/*
 * Holds the server URL and retry settings for loading a license; by default, 60 attempts 2000 ms
 * apart.
 */
package io.ralraro.license.core.providers

import org.joda.time.DateTime
import io.ktor.http.Url

data class LicenseLoaderContext(
    val licenseServerURL: Url?,

    val now: DateTime = DateTime.now(),
    val maxAttempts: Int = 60,
    val intervalMilliSeconds: Long = 2000,
)
