/*
 * Loads license settings through hoplite under the prefix ralraro.license from one property source
 * and no files, falling back to built-in defaults when loading fails; instance caches the first
 * result for the process.
 */
package io.ralraro.license.core.status

import com.sksamuel.hoplite.ClasspathResourceLoader.Companion.toClasspathResourceLoader
import com.sksamuel.hoplite.ConfigLoaderBuilder
import com.sksamuel.hoplite.ConfigSource
import com.sksamuel.hoplite.fp.getOrElse
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

data class LicenseConfig(
    var insightsServerUrl: HttpUrl = "https://telemetry-server.example".toHttpUrl(),
    var utilization: UtilizationConfig = UtilizationConfig()
) {
    /**
     * shipDisabled reads the environment variable first, then two system properties; only a
     * case-insensitive "true" disables shipping, while any other value or absence leaves it false.
     */
    data class UtilizationConfig(
        /** Period between utilization data shipments, in seconds. */
        var shipPeriodSeconds: Long = 60,
        /** Initial delay before the first scheduled shipment, in seconds. */
        var shipInitialDelaySeconds: Long = 90,
        var shipDisabled: Boolean = (System.getenv("RALRARO_DISABLE_TELEMETRY") ?: System.getProperty("RALRARO_DISABLE_TELEMETRY") ?: System.getProperty("ralraro.disable.telemetry"))?.toBoolean() ?: false
    )
    companion object {
        /**
         * Loaded once, on first access; later changes to the sources are not seen.
         */
        val instance: LicenseConfig by lazy { load() }
        private fun defaultConfig(): LicenseConfig {
            return LicenseConfig()
        }

        fun load(): LicenseConfig {
            val prefix = "ralraro.license"
            val loader = ConfigLoaderBuilder.default()
                .addPropertySource(DefaultPropertySource())
                .withExplicitSealedTypes()
                .build()
            val resourceOrFiles: List<String> = listOf()
            // Any load failure is swallowed here, returning defaults with no error reported.
            return loader.loadConfig<LicenseConfig>(resourceOrFiles, ConfigSource.Companion::class.java.toClasspathResourceLoader(), prefix).getOrElse {
                defaultConfig()
            }
        }
    }
}
