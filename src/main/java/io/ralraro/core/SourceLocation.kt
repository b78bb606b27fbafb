/*
 * Holds a serializable source position plus a chain of related positions, and can rewrite file
 * paths through the whole chain.
 */
package io.ralraro.core

import kotlinx.serialization.Serializable

@Serializable
data class SourceLocation(
    val filePath: String,
    val line: Int,
    val column: Int,
    val pointer: String,
    val via: List<SourceLocation> = emptyList(),
) {
    /**
     * Recurses through via, so nested locations at every depth get the transformed path, not only
     * this one.
     */
    fun mapFilePath(transform: (String) -> String): SourceLocation =
        copy(
            filePath = transform(filePath),
            via = via.map { it.mapFilePath(transform) }
        )
}
