/*
 * Runs the reporter CLI as a separate JVM on the test classpath, in a fresh temporary working
 * directory, and checks exit codes and printed text. The tests cover version and help output,
 * missing and invalid options, and commands that stop at the license check. One test calls
 * applyLogLevel directly and clears the system properties it sets.
 */
package io.ralraro.reporter.commands

import io.ralraro.license.core.cli.commands.applyLogLevel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit

class RalraroReporterApplicationTest {
    private data class Run(val exitCode: Int, val output: String)

    /**
     * Starts the main class with the current classpath, so the CLI runs the same build as the
     * tests.
     */
    private fun run(vararg args: String): Run {
        val java = File(System.getProperty("java.home"), "bin/java").path
        val process = ProcessBuilder(
            java, "-cp", System.getProperty("java.class.path"), RalraroReporterApplication::class.java.name, *args
        ).directory(Files.createTempDirectory("reporter-cli").toFile()).redirectErrorStream(true).start()
        /**
         * Closing stdin at once means a command that reads input sees end of stream rather than
         * waiting.
         */
        process.outputStream.close()
        /**
         * Reading all output before waitFor keeps the child from blocking on a full pipe.
         */
        val output = process.inputStream.bufferedReader().readText()
        /**
         * Fails the test if the process takes more than 60 seconds.
         */
        assertTrue(process.waitFor(60, TimeUnit.SECONDS))
        return Run(process.exitValue(), output)
    }

    @Test
    fun `no arguments prints the version and the commands grouped by category`() {
        val (exitCode, output) = run()
        assertEquals(0, exitCode)
        assertTrue(output.startsWith("Ralraro Insights Build Reporter: v"), output)
        val build = output.indexOf("Build Reporting commands:")
        val license = output.indexOf("License management commands:")
        // The build heading must come before send-report, and the license heading after it but
        // before get-license.
        assertTrue(build in 0 until output.indexOf("send-report"), output)
        assertTrue(license in build until output.indexOf("get-license"), output)
        assertTrue(output.indexOf("show-license") > license, output)
        // Exactly one get-license occurrence shows the command is listed in only one group.
        assertEquals(1, Regex("get-license").findAll(output).count(), output)
    }

    @Test
    fun `version flag prints the version line alone`() {
        val (exitCode, output) = run("-V")
        assertEquals(0, exitCode)
        // Blank lines are ignored, and only the version line may remain.
        assertEquals(listOf("Ralraro Insights Build Reporter: v1.0.0"), output.lines().filter { it.isNotBlank() })
    }

    @Test
    fun `each command prints its options`() {
        assertTrue(run("send-report", "--help").output.contains("--repo-id=REPO-ID"))
        assertTrue(run("get-license", "--help").output.contains("--debug"))
        assertTrue(run("show-license", "--help").output.contains("--debug"))
    }

    @Test
    fun `send-report stops at the license check`() {
        val (exitCode, output) = run(
            "send-report", "--insights-server-url", "http://127.0.0.1:9", "--branch-name", "main",
            "--repo-name", "shop", "--repo-id", "42", "--repo-url", "https://git.example/shop.git"
        )
        assertNotEquals(0, exitCode)
        // The output must name PublicKeyProvider.getPublicKey, showing the command got as far as
        // the license key.
        assertTrue(output.contains("PublicKeyProvider.getPublicKey"), output)
    }

    @Test
    fun `send-report without a required option names it`() {
        val (exitCode, output) = run("send-report", "--branch-name", "main", "--repo-name", "shop", "--repo-url", "u")
        // Exit code 2 marks a usage error, and the message names the missing option in its usage
        // form.
        assertEquals(2, exitCode)
        assertTrue(output.contains("Missing required option: '--repo-id=REPO-ID'"), output)
    }

    @Test
    fun `get-license and show-license stop at the license check`() {
        for (command in listOf("get-license", "show-license")) {
            val (exitCode, output) = run(command, "--insights-server-url", "http://127.0.0.1:9")
            assertNotEquals(0, exitCode, output)
            assertTrue(output.contains("PublicKeyProvider.getPublicKey"), output)
        }
    }

    @Test
    fun `an unknown log level and a non-http url are refused`() {
        // LOUD is rejected with exit code 2 and a list of the allowed levels.
        val level = run("get-license", "--log-level", "LOUD")
        assertEquals(2, level.exitCode)
        assertTrue(level.output.contains("Allowed values: TRACE, DEBUG, INFO, WARN, ERROR, OFF"), level.output)
        // A non-http URL is rejected with the same exit code, and the message echoes the URL.
        val url = run("get-license", "--insights-server-url", "ftp://x")
        assertEquals(2, url.exitCode)
        assertTrue(url.output.contains("Invalid URL: ftp://x"), url.output)
    }

    @Test
    fun `debug turns on trace logging and an explicit log level wins over it`() {
        try {
            // Logging is driven by system properties; debug alone sets the level to trace.
            applyLogLevel(this, debugEnabled = true, logLevelName = null)
            assertEquals("trace", System.getProperty("ralraro.logging.level"))
            // An explicit level wins over debug; after level off, stdout logging is also reported
            // disabled.
            applyLogLevel(this, debugEnabled = true, logLevelName = "off")
            assertEquals("off", System.getProperty("ralraro.logging.level"))
            assertEquals("false", System.getProperty("ralraro.logging.stdout.enabled"))
        } finally {
            // Cleared in finally so later tests in the same JVM don't inherit these values.
            System.clearProperty("ralraro.logging.level")
            System.clearProperty("ralraro.logging.stdout.enabled")
        }
    }
}
