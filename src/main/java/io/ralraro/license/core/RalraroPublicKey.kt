/*
 * Supplies a License3j public key built from a fixed byte array.
 */
package io.ralraro.license.core

import java.io.ByteArrayInputStream
import java.security.PublicKey
import javax0.license3j.io.IOFormat
import javax0.license3j.io.KeyPairReader

object RalraroPublicKey {
    /**
     * The getter builds a new KeyPairReader and parses the bytes on every access, so nothing is
     * cached. The bytes must be in License3j's binary key format.
     */
    val value: PublicKey get() = KeyPairReader(ByteArrayInputStream(publicKeyBytes())).readPublic(IOFormat.BINARY).pair.public

    private fun publicKeyBytes(): ByteArray {
        // Placeholder for the License3j public key in binary format
        return byteArrayOf(
            0x00
        )
    }
}
