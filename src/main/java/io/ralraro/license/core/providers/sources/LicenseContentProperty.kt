/*
 * Holds the system property name whose value is the license text itself.
 */
package io.ralraro.license.core.providers.sources

object LicenseContentProperty {
    internal const val PROPERTY_NAME = "ralraro.license.content"
}
