/*
 * Holds the environment variable name whose value is the license text itself.
 */
package io.ralraro.license.core.providers.sources

object LicenseContentEnv {
    internal const val ENV_NAME = "RALRARO_LICENSE_CONTENT"
}
