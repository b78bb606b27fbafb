package io.ralraro.reporter.internal

import java.nio.file.Path

class GitRepository(private val gitAccess: GitAccess) {
    // The working directory relative to the repository root, or null at the root itself.
    fun resolveProjectDir(workingDir: Path): String? {
        // toRealPath on both sides resolves symlinks so the two paths compare. It throws if either
        // path does not exist.
        val root = gitAccess.repositoryRoot(workingDir)?.toRealPath() ?: return null
        val relative = root.relativize(workingDir.toRealPath()).toString()
        return relative.takeIf { it.isNotEmpty() }
    }
}
