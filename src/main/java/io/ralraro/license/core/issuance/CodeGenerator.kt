/*
 * Builds a six-character code from uppercase letters and digits, picking each character with a
 * SecureRandom-backed source.
 */
package io.ralraro.license.core.issuance

import java.security.SecureRandom
import kotlin.random.asKotlinRandom

class CodeGenerator {
    fun generateCode(): String {
        val chars = ('A'..'Z') + ('0'..'9')
        val random = SecureRandom().asKotlinRandom()
        return (1..6)
            .map { chars.random(random) }
            .joinToString("")
    }
}
