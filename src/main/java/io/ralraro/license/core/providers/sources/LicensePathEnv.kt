/*
 * Holds the environment variable name whose value is a license file path.
 */
package io.ralraro.license.core.providers.sources

object LicensePathEnv {
    internal const val ENV_NAME = "RALRARO_LICENSE_PATH"
}
