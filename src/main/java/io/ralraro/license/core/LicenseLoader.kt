/*
 * Gives one entry point for loading a LicenseV1, checked against a given public key, from a file,
 * a string or a URL. Each overload passes its arguments straight to the matching LicenseDecoder
 * method.
 */
package io.ralraro.license.core

import io.ralraro.license.core.internal.LicenseDecoder
import java.io.File
import java.net.URL
import java.security.PublicKey

object LicenseLoader {
    /**
     * All three overloads return whatever LicenseDecoder returns and add no handling of their own.
     */
    fun load(licenseFile: File, publicKey: PublicKey): LicenseV1 {
        return LicenseDecoder.loadFromFile(licenseFile, publicKey)
    }
    fun load(licenseText: String, publicKey: PublicKey): LicenseV1 {
        return LicenseDecoder.loadFromString(licenseText, publicKey)
    }
    fun load(licenseFile: URL, publicKey: PublicKey): LicenseV1 {
        return LicenseDecoder.loadFromUrl(licenseFile, publicKey)
    }
}
