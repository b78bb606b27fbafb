/*
 * Converts bytes to and from Base64 text wrapped in "----- BEGIN TYPE -----" and "----- END TYPE
 * -----" lines. encodeWithHeader stacks the begin header, the MIME-encoded body and the end
 * header. decode checks for both markers, strips them and any leftover dash-prefixed lines, then
 * MIME-decodes what remains.
 */
package io.ralraro.license.core

import java.util.Base64

class Base64Util {
    companion object {
        fun encodeWithHeader(bytes: ByteArray, type: String): String {
            return buildString {
                appendLine(beginHeader(type))
                appendLine(encodeWithoutHedaer(bytes))
                append(endHeader(type))
            }
        }

        fun encodeWithoutHedaer(bytes: ByteArray): String {
            // The MIME encoder splits output into 76-character lines joined by CRLF, so the body
            // spans several lines; trim removes surrounding whitespace.
            return Base64.getMimeEncoder().encodeToString(bytes).trim()
        }

        fun endHeader(type: String): String = "----- END ${type.uppercase()} -----"
        fun beginHeader(type: String): String = "----- BEGIN ${type.uppercase()} -----"

        fun decode(input: String, type: String): ByteArray {
            val trimmedLicense = input.trim()
            // The type is matched as given here, without upper-casing
            return if (trimmedLicense.startsWith("----- BEGIN $type -----") && trimmedLicense.endsWith("----- END $type -----")) {
                // Any further line starting with "---" is blanked, so stray marker lines are
                // dropped; the MIME decoder then skips the line breaks.
                trimmedLicense.trim().removePrefix("----- BEGIN $type -----").removeSuffix("----- END $type -----")
                    .replace("^---.*$".toRegex(RegexOption.MULTILINE), "").trim()
                    .let { Base64.getMimeDecoder().decode(it.toByteArray()) }
            } else throw IllegalArgumentException("Don't know how to parse base64 string - missing header/footer\n$trimmedLicense")
        }
    }
}
