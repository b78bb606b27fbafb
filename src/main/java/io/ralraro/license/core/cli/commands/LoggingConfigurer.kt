/*
 * Turns the --debug and --log-level options into system properties for the logging setup. An
 * explicit level name, matched case-insensitively, wins; otherwise --debug selects TRACE and its
 * absence INFO. Standard output logging is switched off only for OFF.
 */
package io.ralraro.license.core.cli.commands

import io.ralraro.commons.logging.LogLevel
import picocli.CommandLine
import java.util.Locale

object LoggingConfigurer {
    fun configure(command: Any, verbose: Boolean, logLevelName: String?) {
        val resolved = logLevelName?.let { resolveLogLevel(command, it) }
            ?: if (verbose) LogLevel.TRACE else LogLevel.INFO

        val levelName = resolved.name.lowercase(Locale.ROOT)
        System.setProperty("ralraro.logging.level", levelName)
        System.setProperty("ralraro.logging.stdout.enabled", (resolved != LogLevel.OFF).toString())
    }

    private fun resolveLogLevel(command: Any, value: String): LogLevel {
        return LogLevel.entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: throw CommandLine.ParameterException(
            CommandLine(command),
            "Invalid --log-level '$value'. Allowed values: ${LogLevel.entries.joinToString(", ") { it.name }}"
        )
    }
}
