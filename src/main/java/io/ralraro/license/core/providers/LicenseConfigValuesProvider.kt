/*
 * Lets a service-loaded implementation supply a license file path, or null when it has none.
 */
package io.ralraro.license.core.providers

import java.nio.file.Path

interface LicenseConfigValuesProvider {
    fun licensePath(): Path?
}
