package io.ralraro.reporter.internal

internal data class ReportSearchGroup(
    val label: String,
    private val reportSearches: List<ReportSearch>
) {
    val keys = reportSearches.flatMap { it.keys }
    val uniqueLabels = reportSearches.mapNotNull { it.label }.toSet()
    val uniqueCount = uniqueLabels.size
}
