package io.ralraro.license.core.providers

import org.joda.time.DateTime
import java.net.URL

data class LicenseLoaderContext(
    val licenseServerURL: URL?,

    val now: DateTime = DateTime.now(),
    val maxAttempts: Int = 60,
    val intervalMilliSeconds: Long = 2000,
)
