/*
 * Supplies license text taken as-is from the ralraro.license.content system property, which is
 * read when the default constructor argument is evaluated.
 */
package io.ralraro.license.core.providers.sources

class SystemPropertyContentLicenseSource(
    private val content: String? = System.getProperty(LicenseContentProperty.PROPERTY_NAME)
) : LicenseProvider() {
    override val licenseText: String?
        get() = content

    /**
     * Null and blank values both get the not-found message, in line with loadLicense, which skips
     * blank text.
     */
    override fun describe(): String {
        return when {
            licenseText.isNullOrBlank() ->
                "no license found (system property ${LicenseContentProperty.PROPERTY_NAME} unset or empty)"
            else ->
                "system property ${LicenseContentProperty.PROPERTY_NAME}"
        }
    }

    override val location: String
        get() = "${LicenseContentProperty.PROPERTY_NAME} system property"
}
