/*
 * Answers GitAccess queries by running the git command line in a given directory and reading its
 * combined output.
 */
package io.ralraro.reporter.internal

import io.ralraro.reporter.internal.util.ConsoleLogger
import java.nio.file.Path
import java.nio.file.Paths

class GitRepositoryHelper(private val showAllPaths: Boolean = false) : GitAccess {
    /**
     * Runs in the current directory, and any zero exit counts as available.
     */
    override fun isGitAvailable(): Boolean = git(Paths.get("."), "--version") != null

    /**
     * Only the exact trimmed text true counts; a failure or any other output gives false.
     */
    override fun isInGitRepository(dir: Path): Boolean = git(dir, "rev-parse", "--is-inside-work-tree") == "true"

    override fun repositoryRoot(dir: Path): Path? = git(dir, "rev-parse", "--show-toplevel")?.let { Paths.get(it) }

    private fun git(dir: Path, vararg args: String): String? {
        if (showAllPaths) ConsoleLogger.printInfo("git ${args.joinToString(" ")} in $dir")
        return try {
            // Merging stderr into stdout lets one read drain all output, so git cannot block on an
            // unread error pipe.
            val process = ProcessBuilder("git", *args).directory(dir.toFile()).redirectErrorStream(true).start()
            val output = process.inputStream.bufferedReader().readText().trim()
            // Output is read before waitFor; a non-zero exit discards it, so --show-toplevel
            // outside a repository gives null.
            if (process.waitFor() == 0) output else null
        } catch (e: Exception) {
            // A missing git binary or a bad directory also ends up as null here.
            null
        }
    }
}
