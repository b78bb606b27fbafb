/*
 * Holds fixed build metadata for this library; describe() renders the version with a leading "v".
 */
package io.ralraro.junit5.support

object VersionInfo {
  val version: String = "2.29.0"
  val gitCommit: String = "f4e01e3fa28894db3fac2bc368c8e1ebad891446"
  val gitShortCommit: String = "f4e01e3f"
  val group: String = "io.ralraro"
  val name: String = "junit5-support"

  fun describe(): String = "v$version"
}
