/*
 * Runs ReportSender.sendReport against real git repositories made in temp directories and the
 * local HTTP server from InsightsStandIn, checking the refusals, how report files are counted and
 * what reaches the ctrf endpoint. send fixes the URL, metadata, random license id and publisher,
 * so each test varies only directories, config file and token. The second test captures System.out
 * to read the count line, then reads the recorded request body and headers back from the server.
 * writeCtrfReports and writeCentralReport lay out report files under the directory they are given.
 */
package io.ralraro.reporter.internal

import io.ralraro.reporter.chain.InsightsStandIn
import io.ralraro.reporter.chain.writeCentralReport
import io.ralraro.reporter.chain.writeCtrfReports
import io.ralraro.reporter.generated.dto.build.BuildMetaData
import io.ralraro.reporter.internal.dto.ctrf.CtrfBuildReportPublisher
import io.ralraro.reporter.internal.exception.BuildReportException
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import java.util.UUID
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse

class ReportSenderTest {
    private val licenseId = UUID.randomUUID()
    private val meta = BuildMetaData().withOrgId("acme").withRepoName("shop").withMetadata(mapOf("team" to "orders"))
    private val publisher = CtrfBuildReportPublisher("io.ralraro:reporter", "1.0.0")

    /**
     * The exit code 0 check stops a test at once if git init failed, and the same directory is
     * returned so the call can be chained.
     */
    private fun gitRepository(dir: Path): Path = dir.also {
        assertEquals(0, ProcessBuilder("git", "init", "-q").directory(it.toFile()).start().waitFor())
    }

    /**
     * configFile and token default to null, so the refusal tests exercise sendReport without them.
     */
    private fun send(url: String, workingDir: Path, reportDir: Path, configFile: String? = null, token: String? = null) =
        ReportSender.sendReport(
            url.toHttpUrl(), meta, licenseId, configFile = configFile, token = token, publisher = publisher,
            workingDir = workingDir, reportsPath = reportDir
        )

    @Test
    fun `outside a git repository and without reports the report is refused`(@TempDir dir: Path) {
        // Order matters: dir has no .git yet at this point, because gitRepository is only called
        // for the second case.
        val outside = assertThrows<BuildReportException> { send("http://127.0.0.1:9/", dir, dir) }
        assertEquals("send-report should be run from a Git repository. The current working directory is not inside a Git repository.", outside.message)

        // The "reports" subfolder is never created, so the repository check passes and the search
        // finds nothing.
        val empty = assertThrows<BuildReportException> { send("http://127.0.0.1:9/", gitRepository(dir), dir.resolve("reports")) }
        assertContains(empty.message!!, "Could not find any Ralraro reports to send.")
    }

    @Test
    fun `reports are counted once per search and the project dir, config, metadata and token reach the request`(@TempDir dir: Path) {
        // The project sits in "svc" below the repository root; the expected projectDir "svc" shows
        // the path is sent relative to that root.
        val project = gitRepository(dir).resolve("svc").createDirectories()
        val reportDir = project.resolve("build/reports/ralraro")
        // Of the three test paths, only two are expected to be counted, with async sent and kafka
        // left out, and the grpc stub file is expected as the one mock usage report.
        writeCtrfReports(
            reportDir, "test/ctrf/ctrf-report.json", "async/test/ctrf/ctrf-report.json", "kafka/test/ctrf/ctrf-report.json",
            "grpc/stub/ctrf/ctrf-report.json"
        )
        writeCentralReport(reportDir)
        // The config lives at the repository root, outside both the project and the report
        // directory, and is passed by full path; its YAML list must arrive as a JSON array.
        val config = dir.resolve("ralraro-ci.yaml").also { it.writeText("contracts:\n  - orders.yaml\n") }
        val printed = ByteArrayOutputStream()
        // Kept so the finally block can restore stdout even when send throws; otherwise later
        // output would keep going into the buffer.
        val originalOut = System.out

        InsightsStandIn().use { server ->
            try {
                // Autoflush makes the printed count line reach the buffer before it is read below.
                System.setOut(PrintStream(printed, true))
                send(server.url, project, reportDir, configFile = config.toString(), token = "tok-2")
            } finally {
                System.setOut(originalOut)
            }

            assertContains(printed.toString(), "Found 2 test coverage reports, 1 mock usage report, and 1 central contract report.")
            val report = server.bodyOf("/api/orgs/acme/reports/ctrf")
            assertContains(report, """"projectDir":"svc"""")
            assertContains(report, """"name":"async/test/ctrf/ctrf-report.json"""")
            assertFalse(report.contains("kafka/test"))
            assertContains(report, """"ralraroConfig":{"contracts":["orders.yaml"]}""")
            assertContains(report, """"metaData":{"team":"orders"}""")
            // The token argument must arrive as the X-Ralraro-Insights-Token header on the same
            // ctrf request.
            assertContains(server.headersOf("/api/orgs/acme/reports/ctrf"), "X-Ralraro-Insights-Token: tok-2")
        }
    }

    @Test
    fun `an answer other than 2xx is an error`(@TempDir dir: Path) {
        // One central report gets sendReport past the empty-reports check, so it goes on to make
        // the request.
        writeCentralReport(dir)
        InsightsStandIn().use { server ->
            val error = assertThrows<BuildReportException> { send("${server.url}elsewhere/", gitRepository(dir), dir) }
            assertContains(error.message!!, "refused the report at ${server.url}elsewhere/api/orgs/acme/reports/ctrf with 404")
        }
    }
}
