/*
 * Supplies license text taken as-is from the RALRARO_LICENSE_CONTENT environment variable, which
 * is read once when the default constructor argument is evaluated.
 */
package io.ralraro.license.core.providers.sources

class EnvironmentLicenseContentSource(
    private val content: String? = System.getenv(LicenseContentEnv.ENV_NAME)
) : LicenseProvider() {
    override val licenseText: String?
        get() = content

    override fun describe(): String {
        return if (licenseText.isNullOrBlank()) {
            "no license found (environment variable ${LicenseContentEnv.ENV_NAME} unset or empty)"
        } else {
            "environment variable ${LicenseContentEnv.ENV_NAME}"
        }
    }

    /**
     * The location is fixed text and never null, even when the variable is unset.
     */
    override val location: String
        get() = "${LicenseContentEnv.ENV_NAME} environment variable"
}
