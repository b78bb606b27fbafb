/*
 * Resolves the branch, repository name, id and URL of the current CI run once, at construction.
 * Each value is tried from a ralraro.* system property, then a RALRARO_* environment variable,
 * then GitHub Actions variables, and the first non-blank result wins through getProperty and
 * getEnv. If none is found the constructor throws IllegalStateException, so creating an instance
 * outside such an environment fails.
 */
package io.ralraro.reporter.internal.util

class CiEnvironment {
    val branchName: String
    val repoName: String
    val repoId: String
    val repoUrl: String

    init {
        // GITHUB_HEAD_REF comes before GITHUB_REF_NAME, and the full GITHUB_REF is used last with
        // its prefix stripped, so refs/heads/main gives main.
        branchName = (getProperty("ralraro.branch.name")
            ?: getEnv("RALRARO_BRANCH_NAME")
            ?: getEnv("GITHUB_HEAD_REF")
            ?: getEnv("GITHUB_REF_NAME")
            ?: getEnv("GITHUB_REF")?.let { stripRefPrefix(it) })
            ?: throw IllegalStateException("Could not determine branch name. Set RALRARO_BRANCH_NAME or -Dspecmatic.branch.name, or ensure GitHub env vars are present.")

        // Keeps only the part after the last slash of GITHUB_REPOSITORY, so owner/app gives app.
        repoName = (getProperty("ralraro.repo.name")
            ?: getEnv("RALRARO_REPO_NAME")
            ?: getEnv("GITHUB_REPOSITORY")?.substringAfterLast('/'))
            ?: throw IllegalStateException("Could not determine repository name. Set RALRARO_REPO_NAME or -Dspecmatic.repo.name, or ensure GITHUB_REPOSITORY is present.")

        repoId =
            (getProperty("ralraro.repo.id")
                ?: getEnv("RALRARO_REPO_ID")
                ?: getEnv("GITHUB_REPOSITORY_ID"))
                ?: throw IllegalStateException("Could not determine repository id. Set RALRARO_REPO_ID or -Dspecmatic.repo.id, or ensure GITHUB_REPOSITORY_ID is present.")

        // Builds the URL from GITHUB_SERVER_URL and GITHUB_REPOSITORY when both exist, else
        // assumes github.com; without GITHUB_REPOSITORY the run block gives null and the throw
        // applies.
        repoUrl = (getProperty("ralraro.repo.url")
            ?: getEnv("RALRARO_REPO_URL")
            ?: run {
                val repository = getEnv("GITHUB_REPOSITORY")
                val serverUrl = getEnv("GITHUB_SERVER_URL")
                when {
                    repository != null && serverUrl != null -> "$serverUrl/$repository"
                    repository != null -> "https://github.com/$repository"
                    else -> null
                }
            })
            ?: throw IllegalStateException("Could not determine repository URL. Set RALRARO_REPO_URL or -Dspecmatic.repo.url, or ensure GITHUB_REPOSITORY (and optional GITHUB_SERVER_URL) are present.")
    }
}
