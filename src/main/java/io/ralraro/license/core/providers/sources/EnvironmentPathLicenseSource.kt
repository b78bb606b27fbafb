/*
 * Treats the RALRARO_LICENSE_PATH environment variable as a license file path and leaves all
 * reading to the file-based base class.
 */
package io.ralraro.license.core.providers.sources

class EnvironmentPathLicenseSource(
    path: String? = System.getenv(LicensePathEnv.ENV_NAME)
): FileBasedLicenseSource(path.toFileOrNull()) {
    override fun describe(): String {
        return when {
            // A null file gets the same message as a file that does not exist.
            file == null -> "no license found (set RALRARO_LICENSE_PATH to a valid file path)"
            file.exists() -> "environment variable ${LicensePathEnv.ENV_NAME} pointing to ${file.absolutePath}"
            else -> "no license found (set RALRARO_LICENSE_PATH to a valid file path)"
        }
    }
}
