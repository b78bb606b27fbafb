/*
 * Checks that ReportParser reads coverage, stub-usage, central-repo and config files from disk and
 * that BuildReportFactory merges the parsed parts into one build report, and that a cut-off JSON
 * file is rejected. The Path.file helper writes each fixture into a JUnit temp directory and
 * returns its path as a string, the form parse takes. The first test forwards every parsed part to
 * createBuildReport, including parsed.testData, which no file here supplies, together with a
 * BuildMetaData.
 */
package io.ralraro.reporter.internal

import io.ralraro.reporter.internal.parser.ReportParser
import io.ralraro.reporter.internal.dto.BuildMetaData
import io.ralraro.reporter.internal.dto.CoverageStatus
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class JsonBuildReportTest {
    /**
     * The file is written inside also, before toString, so the returned path always names a file
     * that already holds its text.
     */
    private fun Path.file(name: String, text: String) = resolve(name).also { it.writeText(text) }.toString()

    @Test
    fun `the JSON build report is built from the coverage, stub usage, central and config files`(@TempDir dir: Path) {
        // Fixture contents: orders.yaml is covered with one GET /orders operation whose status is
        // the text "not covered", and stock.yaml appears only in stub usage with no operations.
        val parsed = ReportParser.parse(
            coverage = dir.file("coverage_report.json", """{"ralraroConfigPath":"ralraro.yaml","apiCoverage":[{"specification":"orders.yaml",""" +
                """"operations":[{"path":"/orders","method":"GET","responseCode":200,"coverageStatus":"not covered"}]}]}"""),
            stubUsage = dir.file("stub_usage_report.json", """{"stubUsage":[{"specification":"stock.yaml","operations":[]}]}"""),
            centralRepo = dir.file("central_contract_repo_report.json", """{"specifications":[{"specification":"orders.yaml"}]}"""),
            ralraroConfigPath = dir.file("ralraro.yaml", "version: 2\n")
        )
        val report = BuildReportFactory.createBuildReport(
            BuildMetaData("acme", "main", "shop", "42", "https://git.example/shop.git"),
            parsed.centralRepoReport, parsed.stubUsage, parsed.coverage, parsed.testData, parsed.ralraroConfig
        )

        assertEquals("ralraro.yaml", report.ralraroConfigPath)
        // The lower-case "not covered" from the JSON must come back as the NOT_COVERED constant,
        // so this pins the mapping from status text to enum.
        assertEquals(CoverageStatus.NOT_COVERED, report.apiCoverage!!.single().operations.single().coverageStatus)
        // Neither "git" here nor "HTTP" below occurs in any fixture file, so these values are
        // filled in by the parser or the factory.
        assertEquals("git", report.apiCoverage!!.single().type)
        assertEquals("stock.yaml", report.stubUsage!!.single().specification)
        assertEquals("HTTP", report.specifications!!.single().serviceType)
        // The YAML "version: 2" must parse to the integer 2, not the string "2", or the map
        // comparison fails.
        assertEquals(mapOf<String, Any?>("version" to 2), report.ralraroConfig)
    }

    @Test
    fun `a malformed report file is refused with its parse message`(@TempDir dir: Path) {
        // Only coverage is passed, so the other sources have defaults; the JSON stops after "[",
        // which makes parsing fail.
        val error = assertThrows<IllegalArgumentException> { ReportParser.parse(coverage = dir.file("coverage_report.json", """{"apiCoverage": [""")) }
        // The message nests two prefixes, one naming the report kind and one naming
        // RalraroCoverageReport; only the prefix is compared because the text after "from" varies.
        assertTrue(error.message!!.startsWith("Failed to parse ralraro coverage report: Failed to parse RalraroCoverageReport from"), error.message)
    }
}
