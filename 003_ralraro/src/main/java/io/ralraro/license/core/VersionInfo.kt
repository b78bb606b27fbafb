package io.ralraro.license.core

object VersionInfo {
    val version: String = "1.0.33"

    val gitCommit: String = "c9d488a347bc2bb08fa215ed034502127cbc6560"

    val gitShortCommit: String = "c9d488a3"

    val group: String = "io.ralraro.license"

    val name: String = "core"

    fun describe(): String = "v1.0.33"
}
