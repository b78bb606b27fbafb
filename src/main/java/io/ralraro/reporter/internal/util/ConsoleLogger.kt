/*
 * Prints info to standard output and errors to standard error, wrapping errors in ANSI red only
 * when the environment seems to support color.
 */
package io.ralraro.reporter.internal.util

object ConsoleLogger {
    private const val ansiRed = "\u001B[31m"
    private const val ansiReset = "\u001B[0m"

    fun printInfo(message: String) {
        println(message)
    }

    fun printError(message: String) {
        System.err.println(colorize(message))
    }

    private fun colorize(text: String): String {
        if (!supportsColor()) return text
        return "${ansiRed}$text${ansiReset}"
    }

    // Honours NO_COLOR / CLICOLOR_FORCE / FORCE_COLOR, then falls back to CI, console and TERM detection.
    private fun supportsColor(): Boolean {
        if (System.getenv("NO_COLOR") != null) return false
        // FORCE_COLOR counts when present with any value, CLICOLOR_FORCE only when it equals 1;
        // NO_COLOR, checked first, still wins.
        if (System.getenv("CLICOLOR_FORCE") == "1" || System.getenv("FORCE_COLOR") != null) return true
        if (System.getenv("GITHUB_ACTIONS") == "true") return true
        // An attached console is enough; otherwise TERM must be set and not dumb, so piped output
        // without TERM stays uncolored.
        if (System.console() != null) return true
        val term = System.getenv("TERM") ?: return false
        return term.lowercase() != "dumb"
    }
}
