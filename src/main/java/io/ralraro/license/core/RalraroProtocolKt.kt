@file:JvmName("RalraroProtocolKt")

package io.ralraro.license.core

fun List<RalraroProtocol>.displayName(): String {
    return this.joinToString("+") { it.displayName }
}
