package io.ralraro.reporter.internal

internal data class ReportSearchGroup(
    val label: String,
    private val searches: List<ReportSearch>
) {
    val keys = searches.flatMap { it.keys }
    val uniqueLabels = searches.mapNotNull { it.label }.toSet()
    val uniqueCount = uniqueLabels.size
}
