/*
 * Passes one hand-built CtrfReport holding a single failed test to HtmlReporter and CTRFReporter,
 * both writing into a JUnit temp directory. HtmlReporter must produce html/index.html with table
 * cells for the test name and its state. CTRFReporter, with no trial or enterprise license set up
 * in this test, must leave ctrf/ctrf-report.json absent.
 */
package io.ralraro.reporter.reporting

import io.ralraro.reporter.ctrf.model.CtrfReport
import io.ralraro.reporter.ctrf.model.CtrfTestBase
import io.ralraro.reporter.ctrf.model.CtrfTestState
import io.ralraro.reporter.ctrf.model.Results
import io.ralraro.reporter.ctrf.model.Summary
import io.ralraro.reporter.ctrf.model.Tool
import java.io.File
import kotlin.test.assertContains
import kotlin.test.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ReportersTest {
    @TempDir
    lateinit var dir: File

    /**
     * The summary counts agree with the one listed test: one test, one failure, and a stop of 7
     * matching its duration.
     */
    private val report = CtrfReport(
        Results(
            Tool("Ralraro"),
            Summary(tests = 1, passed = 0, failed = 1, skipped = 0, pending = 0, other = 0, start = 0, stop = 7),
            listOf(CtrfTestBase<Unit>("GET /pets returns 200", CtrfTestState.FAILED, 7)),
        )
    )

    @Test
    fun `HtmlReporter writes the report's tests to html index`() {
        HtmlReporter().generateReport(report, dir, emptyMap())

        val html = File(dir, "html/index.html").readText()
        assertContains(html, "<td>GET /pets returns 200</td>")
        assertContains(html, "<td>FAILED</td>")
    }

    @Test
    fun `CTRFReporter writes nothing without a trial or enterprise license`() {
        CTRFReporter().generateReport(report, dir)

        assertFalse(File(dir, "ctrf/ctrf-report.json").exists())
    }
}
