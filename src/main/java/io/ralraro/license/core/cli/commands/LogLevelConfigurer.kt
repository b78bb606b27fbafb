/*
 * Turns the --debug and --log-level options into logging system properties; both license commands
 * call this at the start of run.
 */
package io.ralraro.license.core.cli.commands

import io.ralraro.commons.logging.LogLevel
import picocli.CommandLine

fun applyLogLevel(target: Any, debugEnabled: Boolean, logLevelName: String?) {
    // An explicit --log-level wins over --debug, and with neither INFO is used; for example
    // debug=true with level "warn" gives WARN.
    val resolvedLevel = when {
        logLevelName != null -> parseLogLevel(target, logLevelName)
        debugEnabled -> LogLevel.TRACE
        else -> LogLevel.INFO
    }

    System.setProperty("ralraro.logging.level", resolvedLevel.name.lowercase())
    // Console output is switched off only for OFF.
    System.setProperty("ralraro.logging.stdout.enabled", (resolvedLevel != LogLevel.OFF).toString())
}

private fun parseLogLevel(target: Any, logLevelName: String): LogLevel {
    // Matches enum names ignoring case; an unknown name throws ParameterException for the target's
    // command and lists the allowed names.
    return LogLevel.entries.firstOrNull { it.name.equals(logLevelName, ignoreCase = true) }
        ?: throw CommandLine.ParameterException(
            CommandLine(target),
            "Invalid --log-level '$logLevelName'. Allowed values: ${LogLevel.entries.joinToString(", ") { it.name }}"
        )
}
