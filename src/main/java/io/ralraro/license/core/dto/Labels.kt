/*
 * Holds label strings, exposing them trimmed with blank entries removed.
 */
package io.ralraro.license.core.dto

data class Labels(private val rawValues: Set<String>) {
    val values: Set<String> = rawValues.map { it.trim() }.filter { it.isNotEmpty() }.toSet()
}
