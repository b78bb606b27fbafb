/*
 * Holds the reporter's fixed coordinates; describe() puts "v" before the version.
 */
package io.ralraro.build.reporter

object VersionInfo {
    val version: String = "1.0.0"
    val group: String = "io.ralraro"
    val name: String = "ralraro-insights-build-reporter"

    fun describe(): String {
        return "v$version"
    }
}
