/*
 * Holds the server URL, a construction-time timestamp, and attempt count and spacing (default 60,
 * 2000 ms).
 */
package io.ralraro.license.core.providers.loader

import okhttp3.HttpUrl
import org.joda.time.DateTime

data class LicenseLoaderContext(
    val licenseServerURL: HttpUrl,
    val now: DateTime = DateTime.now(),
    val maxAttempts: Int = 60,
    val intervalMilliSeconds: Long = 2000
) {
}
