/*
 * Parses license text into a LicenseV1 by handing it and the public key to
 * LicenseLoader.loadFromString.
 */
package io.ralraro.license.core.status

import io.ralraro.license.core.LicenseV1
import io.ralraro.license.core.support.LicenseLoader
import java.security.PublicKey

object LicenseParser {
    fun parse(licenseText: String, publicKey: PublicKey): LicenseV1 = LicenseLoader.loadFromString(licenseText, publicKey)
}
