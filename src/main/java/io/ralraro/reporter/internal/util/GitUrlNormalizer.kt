/*
 * Rewrites Git remote URLs to a canonical https form by trying three patterns in turn and
 * rebuilding host, owner and repository from their groups.
 */
package io.ralraro.reporter.internal.util

// Turns SSH, git:// and HTTP(S) remote URLs into a plain https URL without the .git suffix.
fun normalizeRepoUrl(url: String): String {
    val sshRegex = Regex("""^git@([\w.-]+):([\w-]+)/([\w.-]+)(\.git)?$""")
    val gitRegex = Regex("""^git://([\w.-]+)/([\w-]+)/([\w.-]+)(\.git)?$""")
    val httpRegex = Regex("""^https?://(?:[^@]+@)?([\w.-]+)/([\w-]+)/([\w.-]+)(\.git)?$""")

    sshRegex.find(url)?.let { match ->
        val (host, owner, repo) = match.destructured
        // The repo group also matches dots, so it swallows .git and leaves the optional group
        // empty; this replace removes the suffix.
        return "https://$host/$owner/${repo.replace(Regex("""\.git$"""), "")}"
    }
    gitRegex.find(url)?.let { match ->
        val (host, owner, repo) = match.destructured
        return "https://$host/$owner/${repo.replace(Regex("""\.git$"""), "")}"
    }
    httpRegex.find(url)?.let { match ->
        val (host, owner, repo) = match.destructured
        return "https://$host/$owner/${repo.replace(Regex("""\.git$"""), "")}"
    }
    // Anything else, such as a URL with a deeper path, is returned unchanged.
    return url
}
