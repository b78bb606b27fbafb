/*
 * Reads the ralraro.license.path property at construction; an unset or blank value gives a null
 * file.
 */
package io.ralraro.license.core.providers.sources

class SystemPropertyLicenseSource(
    path: String? = System.getProperty(LicensePathProperty.PROPERTY_NAME)
) : FileBasedLicenseSource(path.toFileOrNull())
