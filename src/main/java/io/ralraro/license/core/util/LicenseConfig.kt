/*
 * Loads license settings through Hoplite, with system properties added as a source, and exposes
 * one shared instance that is built lazily. Any load failure falls back to default values instead
 * of throwing.
 */
package io.ralraro.license.core.util

import com.sksamuel.hoplite.ClasspathResourceLoader.Companion.toClasspathResourceLoader
import com.sksamuel.hoplite.ConfigLoaderBuilder
import com.sksamuel.hoplite.ConfigSource
import com.sksamuel.hoplite.fp.getOrElse
import io.ktor.http.Url
import io.ralraro.license.core.support.SystemPropertySource

const val INSIGHTS_DEFAULT_URL_STR = "https://insights.ralraro.io"

data class LicenseConfig(
    var insightsServerUrl: Url = Url(INSIGHTS_DEFAULT_URL_STR),
    var utilization: UtilizationConfig = UtilizationConfig()
) {
    data class UtilizationConfig(
        var shipPeriodSeconds: Long = 60,
        var shipInitialDelaySeconds: Long = 90,
        var shipDisabled: Boolean =
            System.getenv("RALRARO_DISABLE_TELEMETRY")?.toBoolean() ?:
            System.getProperty("RALRARO_DISABLE_TELEMETRY")?.toBoolean() ?:
            System.getProperty("ralraro.disable.telemetry")?.toBoolean() ?: false
    )

    companion object {
        /**
         * The instance is built once on first access, so later property changes are not seen; call
         * load() directly to get a fresh copy.
         */
        val instance: LicenseConfig by lazy { createInstance() }

        private fun createInstance(): LicenseConfig = load()

        fun load(): LicenseConfig {
            val loader = ConfigLoaderBuilder.default()
                .addPropertySource(SystemPropertySource())
                .withExplicitSealedTypes()
                .build()

            // Classpath resources are resolved relative to Hoplite's ConfigSource companion
            val resourceLoader = ConfigSource.Companion::class.java.toClasspathResourceLoader()
            val configResult = loader.loadConfig<LicenseConfig>(
                emptyList(),
                resourceLoader,
                "ralraro.license",
            )
            // A missing or invalid config quietly yields all defaults, including the default
            // insights URL.
            return configResult.getOrElse { defaultConfig() }
        }

        private fun defaultConfig() = LicenseConfig()
    }
}
