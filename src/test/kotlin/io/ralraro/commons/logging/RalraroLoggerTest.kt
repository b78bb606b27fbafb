/*
 * Checks RalraroLogger's console passthrough by swapping System.out and System.err for in-memory
 * streams around each logged call. Tests set the global stdout switch and the level, and the
 * after-each hook clears the two matching system properties. Captured text is filtered to the
 * logger's own lines before any assertion.
 */
package io.ralraro.commons.logging

import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse

class RalraroLoggerTest {
    private val logger = RalraroLogger.getLogger(RalraroLoggerTest::class.java)
    private val originalOut = System.out
    private val originalErr = System.err
    /**
     * JUnit 5 creates a new test instance per test by default, so each test starts with empty
     * buffers.
     */
    private val out = ByteArrayOutputStream()
    private val err = ByteArrayOutputStream()

    private fun capture(block: () -> Unit) {
        // Autoflush makes every println reach the buffer before the streams are restored.
        System.setOut(PrintStream(out, true))
        System.setErr(PrintStream(err, true))
        // finally puts the real streams back even if the block throws, so later tests and the
        // runner print normally.
        try { block() } finally {
            System.setOut(originalOut)
            System.setErr(originalErr)
        }
    }

    // Lines the logger itself printed; the SLF4J binding's own lines start with the thread name in brackets
    private fun printed(stream: ByteArrayOutputStream) = stream.toString().lines().filter { it.isNotBlank() && !it.startsWith("[") }.joinToString("\n")

    @AfterEach
    fun reset() {
        System.clearProperty(RalraroLogger.RALRARO_LOGGING_LEVEL)
        System.clearProperty(RalraroLogger.RALRARO_LOGGING_STDOUT_ENABLED)
    }

    @Test
    fun `without stdout passthrough nothing is printed`() {
        capture { logger.error("hidden") }
        // Joining both filtered streams checks that neither one received a line.
        assertEquals("", printed(out) + printed(err))
    }

    @Test
    fun `passthrough prints messages at or above the global level, errors to stderr`() {
        RalraroLogger.setGlobalSendToStdout(true)
        // With WARN as the threshold, INFO must disappear while WARN and ERROR must appear.
        RalraroLogger.setGlobalLevel(LogLevel.WARN)
        capture {
            logger.info("below the level")
            // The {} placeholder is expected to be filled by the argument, giving "a formatted
            // warning".
            logger.warn("a {} warning", "formatted")
            logger.error("an error")
        }
        assertFalse(printed(out).contains("below the level"))
        assertContains(printed(out), "WARN")
        assertContains(printed(out), "a formatted warning")
        // Errors go to stderr, so their text is checked in err, not in out.
        assertContains(printed(err), "an error")
    }

    @Test
    fun `level OFF silences even errors`() {
        RalraroLogger.setGlobalSendToStdout(true)
        // OFF comes after ERROR in the enum, so even error calls stay silent.
        RalraroLogger.setGlobalLevel(LogLevel.OFF)
        capture { logger.error("silenced") }
        assertEquals("", printed(out) + printed(err))
    }

    @Test
    fun `println forms print regardless of the global level`() {
        // No passthrough or level is set here, yet the println forms must still print, info to
        // stdout and error to stderr.
        capture {
            logger.printlnInfo("shown")
            logger.printlnError("failed")
        }
        assertContains(printed(out), "shown")
        assertContains(printed(err), "failed")
    }

    @Test
    fun `level labels are colored only when ANSI colors are supported`() {
        assertEquals("WARN", RalraroLogger.formatLevelLabel(LogLevel.WARN, useAnsiColors = false))
        // With colors on, the label sits between the level's color code and the ANSI reset
        // sequence.
        assertEquals("${LogLevel.WARN.ansiColor}WARN\u001B[0m", RalraroLogger.formatLevelLabel(LogLevel.WARN, useAnsiColors = true))
        // OFF has an empty label and color, and the test expects an empty result even with colors
        // on, so no reset is added for it.
        assertEquals("", RalraroLogger.formatLevelLabel(LogLevel.OFF, useAnsiColors = true))
    }
}
