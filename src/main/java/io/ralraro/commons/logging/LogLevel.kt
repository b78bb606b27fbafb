package io.ralraro.commons.logging

/**
 * Log levels in ascending order of severity; [RalraroLogger] compares their ordinals.
 */
enum class LogLevel(val label: String, val ansiColor: String) {
    TRACE("TRACE", "\u001B[37m"),
    DEBUG("DEBUG", "\u001B[36m"),
    INFO("INFO", "\u001B[32m"),
    WARN("WARN", "\u001B[33m"),
    ERROR("ERROR", "\u001B[31m"),
    /**
     * Highest ordinal, so a global OFF level lets no console output through. The empty label means
     * no level text is printed.
     */
    OFF("", "")
}
