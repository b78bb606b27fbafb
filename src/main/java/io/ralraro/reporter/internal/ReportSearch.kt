/*
 * Holds candidate report paths and, once at construction, stores what
 * ReportFileLocator.findFirstExistingFile returns for them; resolvePath hands back that stored
 * value.
 */
package io.ralraro.reporter.internal

internal data class ReportSearch(val paths: List<String>) {
    val foundPath: String? = ReportFileLocator.findFirstExistingFile(*paths.toTypedArray())

    fun resolvePath(): String? = foundPath

    companion object {
        fun fromFile(path: String) = ReportSearch(listOf(path))

        fun fromFiles(paths: List<String>) = ReportSearch(paths)
    }
}
