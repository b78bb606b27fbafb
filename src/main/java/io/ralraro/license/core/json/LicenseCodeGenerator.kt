/*
 * Builds a six-character code from A to Z and 0 to 9 with SecureRandom, giving 36^6, about 2.18
 * billion, possible codes.
 */
package io.ralraro.license.core.json

import java.security.SecureRandom
import kotlin.random.asKotlinRandom

class LicenseCodeGenerator {
    fun generateCode(): String {
        val alphaNumeric = ('A'..'Z') + ('0'..'9')
        val random = SecureRandom().asKotlinRandom()
        return (1..6).map { alphaNumeric.random(random) }.joinToString("")
    }
}
