/*
 * Shared license helpers. The -1 sentinel is what LicenseModel treats as an unlimited rate limit.
 * The long US-locale date-time formatter is rebuilt on every access. parsePublicKey decodes a
 * Base64 key and reads it in license3j binary format.
 */
package io.ralraro.license.core.internal

import io.ralraro.license.core.Base64Util
import java.io.ByteArrayInputStream
import java.security.PublicKey
import java.util.Locale
import javax0.license3j.io.IOFormat
import javax0.license3j.io.KeyPairReader
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

object LicenseUtil {
    const val UNLIMITED: Int = -1

    val dateTimeFormatter: DateTimeFormatter get() = dateTimeFormatter()

    fun dateTimeFormatter(): DateTimeFormatter {
        return DateTimeFormat.longDateTime().withLocale(Locale.US)
    }

    fun parsePublicKey(key: String): PublicKey {
        return KeyPairReader(
            ByteArrayInputStream(
                Base64Util.decode(
                    key,
                    "PUBLIC KEY",
                ),
            ),
        ).readPublic(IOFormat.BINARY).pair.public
    }
}
