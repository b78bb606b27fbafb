package io.ralraro.reporter.internal.support

/**
 * All four values are resolved once, at construction. If any chain runs out, the constructor
 * throws, so every value must be resolvable before this class can be created.
 */
class CiSettings {
    /** Falls back through the explicit property/env, then GitHub Actions envs. */
    val branchName: String = readProperty("ralraro.branch.name")
        ?: readEnv("RALRARO_BRANCH_NAME")
        ?: readEnv("GITHUB_HEAD_REF")
        ?: readEnv("GITHUB_REF_NAME")
        ?: readEnv("GITHUB_REF")?.let(::stripRefPrefix)
        ?: error("Could not determine branch name. Set RALRARO_BRANCH_NAME or -Dspecmatic.branch.name, or ensure GitHub env vars are present.")

    /** Resolves through the explicit property/env, then the last segment of GITHUB_REPOSITORY. */
    val repoName: String = readProperty("ralraro.repo.name")
        ?: readEnv("RALRARO_REPO_NAME")
        ?: readEnv("GITHUB_REPOSITORY")?.substringAfterLast('/')
        ?: error("Could not determine repository name. Set RALRARO_REPO_NAME or -Dspecmatic.repo.name, or ensure GITHUB_REPOSITORY is present.")

    /** Requires an explicit repo id property/env or GITHUB_REPOSITORY_ID. */
    val repoId: String = readProperty("ralraro.repo.id")
        ?: readEnv("RALRARO_REPO_ID")
        ?: readEnv("GITHUB_REPOSITORY_ID")
        ?: error("Could not determine repository id. Set RALRARO_REPO_ID or -Dspecmatic.repo.id, or ensure GITHUB_REPOSITORY_ID is present.")

    /** Resolves through the explicit property/env, then GitHub env values. */
    val repoUrl: String = readProperty("ralraro.repo.url")
        ?: readEnv("RALRARO_REPO_URL")
        ?: run {
            // Joins the server URL and the repository with a slash. When no server URL is set, the
            // public GitHub host is used.
            val repository = readEnv("GITHUB_REPOSITORY")
            val serverUrl = readEnv("GITHUB_SERVER_URL")
            if (repository != null && serverUrl != null) "$serverUrl/$repository"
            else if (repository != null) "https://github.com/$repository"
            else null
        }
        ?: error("Could not determine repository URL. Set RALRARO_REPO_URL or -Dspecmatic.repo.url, or ensure GITHUB_REPOSITORY (and optional GITHUB_SERVER_URL) are present.")
}
