/*
 * Returns, as a string, the first of the given paths that exists on disk, testing them lazily in
 * argument order, or null when none exists.
 */
package io.ralraro.reporter.internal

import java.nio.file.Files
import java.nio.file.Paths

object ReportFileLocator {
    private fun findExistingPath(paths: List<String>): String? {
        return paths.asSequence()
            .map { Paths.get(it) }
            .firstOrNull(Files::exists)
            ?.toString()
    }

    fun findFirstExistingFile(vararg paths: String): String? = findExistingPath(paths.toList())
}
