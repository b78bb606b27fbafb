/*
 * Builds a public key by reading a binary-format key pair from bytes held in this object, using
 * license3j's reader.
 */
package io.ralraro.license.core.support

import java.io.ByteArrayInputStream
import java.security.PublicKey

import javax0.license3j.io.IOFormat
import javax0.license3j.io.KeyPairReader

object PublicKeyProvider {
    fun getPublicKey(): PublicKey {
        // The bytes are wrapped in a stream because KeyPairReader reads from an input stream.
        val publicKeyStream = ByteArrayInputStream(getKeyBytes())
        return KeyPairReader(publicKeyStream).readPublic(IOFormat.BINARY).pair.public
    }

    // Binary-encoded RSA public key (placeholder)
    private fun getKeyBytes(): ByteArray {
        return byteArrayOf(/* PUBLIC_KEY_BYTES */)
    }
}
