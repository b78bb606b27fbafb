/*
 * Shared license helpers: public key parsing, the date format used in license summaries, and the
 * unlimited-rate sentinel.
 */
package io.ralraro.license.core.support

import io.ralraro.license.core.Base64Util
import javax0.license3j.io.IOFormat
import javax0.license3j.io.KeyPairReader
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import java.io.ByteArrayInputStream
import java.security.PublicKey
import java.util.Locale

fun parsePublicKey(publicKeyText: String): PublicKey {
    val bytes = Base64Util.decode(publicKeyText, "PUBLIC KEY")
    // Reads the decoded bytes as a binary key pair and keeps only its public half.
    return KeyPairReader(ByteArrayInputStream(bytes)).readPublic(IOFormat.BINARY).pair.public
}

fun dateTimeFormatter(): DateTimeFormatter =
    DateTimeFormat.longDateTime().withLocale(Locale.US).withZoneUTC()

const val UNLIMITED_RATE = -1
