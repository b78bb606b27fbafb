/*
 * Holds constant build metadata for the executable module; describe() returns just the version
 * with a v prefix.
 */
package io.ralraro.ralraro.executable

object VersionInfo {
    val version: String = "2.47.0"
    val gitCommit: String = "0bf962b228c817ebc3234e8d1a4afa1825f24721"
    val gitShortCommit: String = "0bf962b2"
    val group: String = "io.ralraro"
    val name: String = "ralraro-executable"

    fun describe(): String {
        return "v$version"
    }
}
