/*
 * Abstracts the git queries the reporter needs: availability, repository membership and repository
 * root.
 */
package io.ralraro.reporter.internal

import java.nio.file.Path

interface GitAccess {
    fun isGitAvailable(): Boolean

    fun isInGitRepository(dir: Path): Boolean

    fun repositoryRoot(dir: Path): Path?
}
