/*
 * Holds a git source reference in which only specification is required, and type defaults to
 * "git".
 */
package io.ralraro.reporter.internal.dto

data class RalraroSourceGit(
    val type: String = "git",
    val repository: String? = null,
    val specification: String,
    val branch: String? = null
)
