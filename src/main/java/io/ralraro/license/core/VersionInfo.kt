package io.ralraro.license.core

/**
 * Build metadata of this artifact.
 */
object VersionInfo {
    val version: String
    val gitCommit: String
    val gitShortCommit: String
    val name: String
    val group: String

    init {
        version = "1.0.34"
        gitCommit = "9d827ef9841c4fc1af14315aef0df5bf24cb7272"
        gitShortCommit = "9d827ef9"
        name = "core"
        group = "io.ralraro.license"
    }

    fun describe(): String = "v$version"
}
