package io.ralraro.reporter.internal

internal data class ReportSearch(val keys: List<String>) {
    val label: String? = ReportFileLocator.findFirstExistingFile(*keys.toTypedArray())

    fun resolvePath(): String? = label

    companion object {
        fun fromFile(path: String) = ReportSearch(listOf(path))

        fun fromFiles(paths: List<String>) = ReportSearch(paths)
    }
}
