/*
 * Holds fixed build coordinates and commit identifiers; describe() gives only the version with a
 * "v" prefix, here "v1.0.34".
 */
package io.ralraro.license.core

/**
 * Build metadata of this artifact.
 */
object VersionInfo {
    val version: String = "1.0.34"
    val gitCommit: String = "9d827ef9841c4fc1af14315aef0df5bf24cb7272"
    val gitShortCommit: String = "9d827ef9"
    val name: String = "core"
    val group: String = "io.ralraro.license"

    fun describe(): String = "v$version"
}
