package io.ralraro.reporter.chain

import java.io.File
import java.net.ServerSocket
import java.net.URI
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText

// Runs stubs/InsightsServer.java on a free port for the length of a test.
class InsightsStandIn : AutoCloseable {
    /**
     * Port 0 lets the OS pick a free port. The socket is closed at once so the child process can
     * bind that port itself.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private val process = ProcessBuilder(
        File(System.getProperty("java.home"), "bin/java").path, "stubs/InsightsServer.java", port.toString()
    ).redirectErrorStream(true).start()

    init {
        // Blocks until the child's first output line. The server prints "listening" only after it
        // has started, so no request can arrive early. If the child dies first, readLine gives
        // null, which becomes "" and fails the check.
        check(process.inputReader().readLine().orEmpty().contains("listening")) { "the Insights stand-in did not start" }
    }

    val url = "http://127.0.0.1:$port/"

    // Each request the stand-in kept: "POST path body", followed by its headers line for report posts
    fun received(): List<String> = URI("${url}received").toURL().readText().lines()

    /**
     * single() throws if the path was posted not at all or more than once.
     */
    fun bodyOf(path: String): String = received().single { it.startsWith("POST $path ") }.substringAfter("POST $path ")

    /**
     * The headers line is the entry right after its POST line, because the report route adds it
     * after the request itself is recorded.
     */
    fun headersOf(path: String): String = received().let { it[it.indexOfFirst { line -> line.startsWith("POST $path ") } + 1] }

    override fun close() = process.destroy()
}

private fun ctrf(testName: String) = """{"reportFormat":"CTRF","specVersion":"1.0.0","results":{"tool":{"name":"Ralraro"},""" +
    """"summary":{"tests":1,"passed":1,"failed":0,"skipped":0,"pending":0,"other":0,"start":1,"stop":2},""" +
    """"tests":[{"name":"$testName","status":"passed","duration":5}]},"timestamp":"2026-01-01T00:00:00.000+00:00"}"""

// Writes a CTRF report under the report directory at each relative path given, named by its path.
fun writeCtrfReports(reportDir: Path, vararg paths: String) = paths.forEach { path ->
    reportDir.resolve(path).also { it.parent.createDirectories() }.writeText(ctrf(path))
}

/**
 * The file name is what makes the sender count this file as the central contract report.
 */
fun writeCentralReport(reportDir: Path) = reportDir.also { it.createDirectories() }.resolve("central_contract_repo_report.json")
    .writeText("""{"specifications":[{"specification":"orders.yaml","specType":"OPENAPI","operations":[]}]}""")
