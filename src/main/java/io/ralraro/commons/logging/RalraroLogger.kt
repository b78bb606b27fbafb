package io.ralraro.commons.logging

import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.slf4j.Marker
import org.slf4j.helpers.FormattingTuple
import org.slf4j.helpers.MessageFormatter

/**
 * A custom logger class that delegates logging to an underlying logging framework.
 * Every log call is sent to the delegate logger and can additionally be passed through to stdout/stderr.
 *
 * The behavior of passthru to stdout can be controlled by the following system properties:
 * - `ralraro.logging.stdout.enabled`: Set to `true` to enable logging to stdout, `false` to disable.
 * - `ralraro.logging.level`: Set to one of `info`, `warn`, `error`, or `debug` to set the
 *  - default log level to `info` if not set or invalid.
 *
 * The custom logger implements the [Logger] interface to ensure compatibility with SLF4J.
 * It provides methods for logging messages at different levels (info, warn, error).
 */
class RalraroLogger private constructor(private val delegate: Logger) : Logger {
    companion object {
        /**
         * Both properties are read again on every log call, so changing them affects existing
         * loggers immediately.
         */
        const val RALRARO_LOGGING_STDOUT_ENABLED = "ralraro.logging.stdout.enabled"
        const val RALRARO_LOGGING_LEVEL = "ralraro.logging.level"
        private const val ANSI_RESET = "\u001B[0m"

        /**
         * Creates a [RalraroLogger] for the given class.
         * @param clazz The class for which the logger is created.
         * @return A [RalraroLogger] instance.
         */
        fun getLogger(clazz: Class<*>): RalraroLogger {
            // Each call wraps a new delegate. Console behaviour comes from JVM-wide properties,
            // not from this instance.
            val delegate = LoggerFactory.getLogger(clazz)
            return RalraroLogger(delegate)
        }

        /**
         * Sets the global log level for the Ralraro logger.
         * reset with "info"
         * @param level The [LogLevel] to set.
         */
        fun setGlobalLevel(level: LogLevel) {
            // Stored lowercase; getCurrentLevel uppercases it back, so any LogLevel round-trips,
            // including OFF.
            System.setProperty(RALRARO_LOGGING_LEVEL, level.name.lowercase())
        }

        /**
         * Sets whether logs should also be written to stdout/stderr.
         * @param enabled `true` to enable logging to stdout, `false` to disable.
         */
        fun setGlobalSendToStdout(enabled: Boolean) {
            // JVM-wide: turns console copies on or off for every RalraroLogger at once.
            System.setProperty(RALRARO_LOGGING_STDOUT_ENABLED, enabled.toString())
        }

        /**
         * Defaults read the real environment; the parameters let callers supply their own values
         * instead.
         */
        internal fun supportsAnsiColors(
            osName: String = System.getProperty("os.name", ""),
            env: Map<String, String> = System.getenv(),
            consoleAvailable: Boolean = System.console() != null,
        ): Boolean {
            // NO_COLOR is checked first, so it overrides even CLICOLOR_FORCE or FORCE_COLOR.
            if (env.containsKey("NO_COLOR")) {
                return false
            }

            // Only the exact value "1" forces colours; "true" or "yes" fall through to the
            // terminal checks.
            val forceAnsiColors = env["CLICOLOR_FORCE"] == "1" || env["FORCE_COLOR"] == "1"
            if (forceAnsiColors) {
                return true
            }

            val term = env["TERM"]?.lowercase().orEmpty()
            val termProgram = env["TERM_PROGRAM"]?.lowercase().orEmpty()
            val normalizedOsName = osName.lowercase()

            // On Windows, colours need a known ANSI-capable host or terminal hint. TERM alone is
            // not trusted.
            return if (normalizedOsName.contains("win")) {
                env.containsKey("WT_SESSION") ||
                    env.containsKey("ANSICON") ||
                    env["ConEmuANSI"].equals("ON", ignoreCase = true) ||
                    term.contains("xterm") ||
                    term.contains("cygwin") ||
                    term.contains("msys") ||
                    termProgram == "vscode"
            } else if (term.isNotBlank()) {
                // A non-blank TERM enables colours unless it is "dumb", e.g. TERM=xterm-256color
                // gives true.
                term != "dumb"
            } else {
                val bundleIdentifier = env["__CFBundleIdentifier"]
                val xpcServiceName = env["XPC_SERVICE_NAME"]
                val isJetBrains =
                    bundleIdentifier?.contains("jetbrains", ignoreCase = true) == true ||
                        xpcServiceName?.contains("jetbrains", ignoreCase = true) == true
                // Without TERM, a JetBrains launcher hint enables colours; otherwise it depends on
                // whether a console is attached.
                if (isJetBrains) true else consoleAvailable
            }
        }

        internal fun formatLevelLabel(level: LogLevel, useAnsiColors: Boolean): String {
            val label = level.label
            return if (useAnsiColors && label.isNotEmpty()) {
                "${level.ansiColor}$label$ANSI_RESET"
            } else {
                label
            }
        }
    }

    /**
     * Evaluated once per logger instance; environment changes after construction are not picked
     * up.
     */
    private val ansiColorsSupported: Boolean = supportsAnsiColors()

    /**
     * Retrieves the current log level from system properties.
     * Defaults to `LogLevel.INFO` if not set or invalid.
     * @return The current [LogLevel].
     */
    private fun getCurrentLevel(): LogLevel {
        // Trimmed and uppercased, so " Debug " selects DEBUG. Missing or unknown names fall back
        // to INFO.
        val levelName = System.getProperty(RALRARO_LOGGING_LEVEL)?.trim()?.uppercase()
        return LogLevel.entries.find { it.name == levelName } ?: LogLevel.INFO
    }

    /**
     * Checks whether the logger should output to stdout based on system properties.
     * @return `true` if stdout logging is enabled, `false` otherwise.
     */
    private fun isLoggingEnabledForStdout(): Boolean {
        // A missing property yields false, so console output is off by default.
        return System.getProperty(RALRARO_LOGGING_STDOUT_ENABLED).equals("true", ignoreCase = true)
    }

    /**
     * Determines if a message at the given log level should be logged based on the current log level and stdout setting.
     * @param logLevel The [LogLevel] of the message.
     * @return `true` if the message should be logged, `false` otherwise.
     */
    private fun isLevelEnabled(logLevel: LogLevel): Boolean {
        // Affects only the console copy; the delegate is always called and filters by its own
        // configuration. Example: with level WARN, WARN and ERROR print but INFO does not.
        return isLoggingEnabledForStdout() && logLevel.ordinal >= getCurrentLevel().ordinal
    }

    /**
     * Outputs a log message to stdout or stderr, including a timestamp, log level, logger name, and the message.
     * @param logLevel The [LogLevel] of the message.
     * @param message The log message.
     * @param throwable The optional [Throwable] to log.
     */
    private fun output(logLevel: LogLevel, message: String, throwable: Throwable? = null) {
        // Checked before building the timestamp, so disabled levels do no formatting work.
        if (!isLevelEnabled(logLevel)) return
        val timestamp = OffsetDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        // Layout is "<ISO timestamp> <label> <logger name> - <message>".
        val formattedMessage = "$timestamp ${formatLevelLabel(logLevel, ansiColorsSupported)} ${delegate.name} - $message"
        // ERROR goes to stderr and every other level to stdout. The stack trace follows on the
        // same stream.
        val writeTo = if (logLevel == LogLevel.ERROR) System.err else System.out
        writeTo.println(formattedMessage)
        throwable?.printStackTrace(writeTo)
    }

    /**
     * Formats a message with arguments and associated throwable (if any).
     * @param format The message format string.
     * @param arguments The arguments to format the message.
     * @return A pair of the formatted message and the associated throwable (if any).
     */
    private fun formatMessage(format: String?, vararg arguments: Any?): Pair<String, Throwable?> {
        // A null format becomes an empty message instead of failing in the formatter.
        val fmt = format ?: ""
        // SLF4J treats a trailing Throwable not used by a placeholder as the exception. For
        // example, ("failed {}", 42, ex) gives "failed 42" with ex.
        val tuple: FormattingTuple = MessageFormatter.arrayFormat(fmt, arguments)
        return Pair(tuple.message, tuple.throwable)
    }

    /**
     * Helper function to print the formatted message with level label to stdout or stderr.
     */
    private fun outputWithLabel(logLevel: LogLevel, message: String, toStdErr: Boolean = false) {
        // No timestamp or logger name here, and neither the stdout switch nor the level is
        // checked.
        val label = formatLevelLabel(logLevel, ansiColorsSupported)
        val formatted = if (label.isBlank()) message else "$label $message"
        (if (toStdErr) System.err else System.out).println(formatted)
    }

    /**
     * Logs a success message and prints it with the INFO level label, does not respect the global log levels
     */
    fun printlnSuccess(message: String) {
        // Always printed to the console, even when stdout output is disabled or the level is OFF.
        delegate.info(message)
        outputWithLabel(LogLevel.INFO, message)
    }

    /**
     * Logs a warning message and prints it with the WARN level label, does not respect the global log levels
     */
    fun printlnWarn(message: String) {
        delegate.warn(message)
        outputWithLabel(LogLevel.WARN, message)
    }

    /**
     * Logs a info message and prints it with the INFO level label, does not respect the global log levels
     */
    fun printlnInfo(message: String) {
        delegate.info(message)
        outputWithLabel(LogLevel.INFO, message)
    }

    /**
     * Logs a error message and prints it to stderr with the ERROR level label, does not respect the global log levels
     */
    fun printlnError(message: String) {
        delegate.error(message)
        // Errors go to stderr to match output(), which also sends ERROR there.
        outputWithLabel(LogLevel.ERROR, message, toStdErr = true)
    }

    override fun getName(): String = delegate.name

    /**
     * Reports only the delegate's setting. Callers guarding on it can skip console output the
     * current level would allow.
     */
    override fun isTraceEnabled(): Boolean = delegate.isTraceEnabled
    override fun isTraceEnabled(marker: Marker?): Boolean = delegate.isTraceEnabled(marker)

    override fun trace(msg: String?) {
        // Every level method follows this pattern: the delegate gets the raw arguments, and the
        // console gets the formatted text. A null message prints as empty.
        delegate.trace(msg)
        output(LogLevel.TRACE, msg ?: "")
    }

    override fun trace(format: String?, arg: Any?) {
        delegate.trace(format, arg)
        val (m, t) = formatMessage(format, arg)
        output(LogLevel.TRACE, m, t)
    }

    override fun trace(format: String?, arg1: Any?, arg2: Any?) {
        delegate.trace(format, arg1, arg2)
        val (m, t) = formatMessage(format, arg1, arg2)
        output(LogLevel.TRACE, m, t)
    }

    override fun trace(format: String?, vararg arguments: Any?) {
        // The array is spread so the delegate sees individual arguments, not a single array
        // argument.
        delegate.trace(format, *arguments)
        val (m, t) = formatMessage(format, *arguments)
        output(LogLevel.TRACE, m, t)
    }

    override fun trace(msg: String?, t: Throwable?) {
        delegate.trace(msg, t)
        // Overloads taking an explicit Throwable do no formatting, so placeholders in msg print
        // literally.
        output(LogLevel.TRACE, msg ?: "", t)
    }

    override fun trace(marker: Marker?, msg: String?) {
        // The marker goes only to the delegate; the console output ignores it.
        delegate.trace(marker, msg)
        output(LogLevel.TRACE, msg ?: "")
    }

    override fun trace(marker: Marker?, format: String?, arg: Any?) {
        delegate.trace(marker, format, arg)
        val (m, t) = formatMessage(format, arg)
        output(LogLevel.TRACE, m, t)
    }

    override fun trace(marker: Marker?, format: String?, arg1: Any?, arg2: Any?) {
        delegate.trace(marker, format, arg1, arg2)
        val (m, t) = formatMessage(format, arg1, arg2)
        output(LogLevel.TRACE, m, t)
    }

    override fun trace(marker: Marker?, format: String?, vararg argArray: Any?) {
        delegate.trace(marker, format, *argArray)
        val (m, t) = formatMessage(format, *argArray)
        output(LogLevel.TRACE, m, t)
    }

    override fun trace(marker: Marker?, msg: String?, t: Throwable?) {
        delegate.trace(marker, msg, t)
        output(LogLevel.TRACE, msg ?: "", t)
    }

    override fun isDebugEnabled(): Boolean = delegate.isDebugEnabled
    override fun isDebugEnabled(marker: Marker?): Boolean = delegate.isDebugEnabled(marker)

    override fun debug(msg: String?) {
        delegate.debug(msg)
        output(LogLevel.DEBUG, msg ?: "")
    }

    override fun debug(format: String?, arg: Any?) {
        delegate.debug(format, arg)
        val (m, t) = formatMessage(format, arg)
        output(LogLevel.DEBUG, m, t)
    }

    override fun debug(format: String?, arg1: Any?, arg2: Any?) {
        delegate.debug(format, arg1, arg2)
        val (m, t) = formatMessage(format, arg1, arg2)
        output(LogLevel.DEBUG, m, t)
    }

    override fun debug(format: String?, vararg arguments: Any?) {
        delegate.debug(format, *arguments)
        val (m, t) = formatMessage(format, *arguments)
        output(LogLevel.DEBUG, m, t)
    }

    override fun debug(msg: String?, t: Throwable?) {
        delegate.debug(msg, t)
        output(LogLevel.DEBUG, msg ?: "", t)
    }

    override fun debug(marker: Marker?, msg: String?) {
        delegate.debug(marker, msg)
        output(LogLevel.DEBUG, msg ?: "")
    }

    override fun debug(marker: Marker?, format: String?, arg: Any?) {
        delegate.debug(marker, format, arg)
        val (m, t) = formatMessage(format, arg)
        output(LogLevel.DEBUG, m, t)
    }

    override fun debug(marker: Marker?, format: String?, arg1: Any?, arg2: Any?) {
        delegate.debug(marker, format, arg1, arg2)
        val (m, t) = formatMessage(format, arg1, arg2)
        output(LogLevel.DEBUG, m, t)
    }

    override fun debug(marker: Marker?, format: String?, vararg arguments: Any?) {
        delegate.debug(marker, format, *arguments)
        val (m, t) = formatMessage(format, *arguments)
        output(LogLevel.DEBUG, m, t)
    }

    override fun debug(marker: Marker?, msg: String?, t: Throwable?) {
        delegate.debug(marker, msg, t)
        output(LogLevel.DEBUG, msg ?: "", t)
    }

    override fun isInfoEnabled(): Boolean = delegate.isInfoEnabled
    override fun isInfoEnabled(marker: Marker?): Boolean = delegate.isInfoEnabled(marker)

    override fun info(msg: String?) {
        delegate.info(msg)
        output(LogLevel.INFO, msg ?: "")
    }

    override fun info(format: String?, arg: Any?) {
        delegate.info(format, arg)
        val (m, t) = formatMessage(format, arg)
        output(LogLevel.INFO, m, t)
    }

    override fun info(format: String?, arg1: Any?, arg2: Any?) {
        delegate.info(format, arg1, arg2)
        val (m, t) = formatMessage(format, arg1, arg2)
        output(LogLevel.INFO, m, t)
    }

    override fun info(format: String?, vararg arguments: Any?) {
        delegate.info(format, *arguments)
        val (m, t) = formatMessage(format, *arguments)
        output(LogLevel.INFO, m, t)
    }

    override fun info(msg: String?, t: Throwable?) {
        delegate.info(msg, t)
        output(LogLevel.INFO, msg ?: "", t)
    }

    override fun info(marker: Marker?, msg: String?) {
        delegate.info(marker, msg)
        output(LogLevel.INFO, msg ?: "")
    }

    override fun info(marker: Marker?, format: String?, arg: Any?) {
        delegate.info(marker, format, arg)
        val (m, t) = formatMessage(format, arg)
        output(LogLevel.INFO, m, t)
    }

    override fun info(marker: Marker?, format: String?, arg1: Any?, arg2: Any?) {
        delegate.info(marker, format, arg1, arg2)
        val (m, t) = formatMessage(format, arg1, arg2)
        output(LogLevel.INFO, m, t)
    }

    override fun info(marker: Marker?, format: String?, vararg arguments: Any?) {
        delegate.info(marker, format, *arguments)
        val (m, t) = formatMessage(format, *arguments)
        output(LogLevel.INFO, m, t)
    }

    override fun info(marker: Marker?, msg: String?, t: Throwable?) {
        delegate.info(marker, msg, t)
        output(LogLevel.INFO, msg ?: "", t)
    }

    override fun isWarnEnabled(): Boolean = delegate.isWarnEnabled
    override fun isWarnEnabled(marker: Marker?): Boolean = delegate.isWarnEnabled(marker)

    override fun warn(msg: String?) {
        delegate.warn(msg)
        output(LogLevel.WARN, msg ?: "")
    }

    override fun warn(format: String?, arg: Any?) {
        delegate.warn(format, arg)
        val (m, t) = formatMessage(format, arg)
        output(LogLevel.WARN, m, t)
    }

    override fun warn(format: String?, arg1: Any?, arg2: Any?) {
        delegate.warn(format, arg1, arg2)
        val (m, t) = formatMessage(format, arg1, arg2)
        output(LogLevel.WARN, m, t)
    }

    override fun warn(format: String?, vararg arguments: Any?) {
        delegate.warn(format, *arguments)
        val (m, t) = formatMessage(format, *arguments)
        output(LogLevel.WARN, m, t)
    }

    override fun warn(msg: String?, t: Throwable?) {
        delegate.warn(msg, t)
        output(LogLevel.WARN, msg ?: "", t)
    }

    override fun warn(marker: Marker?, msg: String?) {
        delegate.warn(marker, msg)
        output(LogLevel.WARN, msg ?: "")
    }

    override fun warn(marker: Marker?, format: String?, arg: Any?) {
        delegate.warn(marker, format, arg)
        val (m, t) = formatMessage(format, arg)
        output(LogLevel.WARN, m, t)
    }

    override fun warn(marker: Marker?, format: String?, arg1: Any?, arg2: Any?) {
        delegate.warn(marker, format, arg1, arg2)
        val (m, t) = formatMessage(format, arg1, arg2)
        output(LogLevel.WARN, m, t)
    }

    override fun warn(marker: Marker?, format: String?, vararg arguments: Any?) {
        delegate.warn(marker, format, *arguments)
        val (m, t) = formatMessage(format, *arguments)
        output(LogLevel.WARN, m, t)
    }

    override fun warn(marker: Marker?, msg: String?, t: Throwable?) {
        delegate.warn(marker, msg, t)
        output(LogLevel.WARN, msg ?: "", t)
    }

    override fun isErrorEnabled(): Boolean = delegate.isErrorEnabled
    override fun isErrorEnabled(marker: Marker?): Boolean = delegate.isErrorEnabled(marker)

    override fun error(msg: String?) {
        delegate.error(msg)
        output(LogLevel.ERROR, msg ?: "")
    }

    override fun error(format: String?, arg: Any?) {
        delegate.error(format, arg)
        val (m, t) = formatMessage(format, arg)
        output(LogLevel.ERROR, m, t)
    }

    override fun error(format: String?, arg1: Any?, arg2: Any?) {
        delegate.error(format, arg1, arg2)
        val (m, t) = formatMessage(format, arg1, arg2)
        output(LogLevel.ERROR, m, t)
    }

    override fun error(format: String?, vararg arguments: Any?) {
        delegate.error(format, *arguments)
        val (m, t) = formatMessage(format, *arguments)
        output(LogLevel.ERROR, m, t)
    }

    override fun error(msg: String?, t: Throwable?) {
        delegate.error(msg, t)
        output(LogLevel.ERROR, msg ?: "", t)
    }

    override fun error(marker: Marker?, msg: String?) {
        delegate.error(marker, msg)
        output(LogLevel.ERROR, msg ?: "")
    }

    override fun error(marker: Marker?, format: String?, arg: Any?) {
        delegate.error(marker, format, arg)
        val (m, t) = formatMessage(format, arg)
        output(LogLevel.ERROR, m, t)
    }

    override fun error(marker: Marker?, format: String?, arg1: Any?, arg2: Any?) {
        delegate.error(marker, format, arg1, arg2)
        val (m, t) = formatMessage(format, arg1, arg2)
        output(LogLevel.ERROR, m, t)
    }

    override fun error(marker: Marker?, format: String?, vararg arguments: Any?) {
        delegate.error(marker, format, *arguments)
        val (m, t) = formatMessage(format, *arguments)
        output(LogLevel.ERROR, m, t)
    }

    override fun error(marker: Marker?, msg: String?, t: Throwable?) {
        delegate.error(marker, msg, t)
        output(LogLevel.ERROR, msg ?: "", t)
    }
}
