package io.ralraro.license.core

/**
 * Metadata about this build.
 */
object VersionInfo {
    val version: String = "0.8.16"

    val group: String = "io.ralraro.license"

    val name: String = "core"

    /** Full git commit SHA of the build. */
    val gitCommit: String = "d17dc0d58745cdd2e7fd8f1e1820bd858142c585"

    /** Short 8-char git SHA of the build. */
    val gitShortCommit: String = "d17dc0d5"

    /** The version prefixed with "v". */
    fun describe(): String {
        return "v$version"
    }
}
