/*
 * Groups report searches under a label, merging their candidate paths and counting distinct found
 * paths.
 */
package io.ralraro.reporter.internal

internal data class ReportSearchGroup(
    val label: String,
    private val searches: List<ReportSearch>
) {
    val paths = searches.flatMap { it.paths }
    val foundPaths = searches.mapNotNull { it.foundPath }.toSet()
    val foundCount = foundPaths.size
}
