/*
 * Looks for Ralraro output files at fixed paths relative to the working directory, parses them
 * with ReportParser and assembles a BuildReport through BuildReportFactory. sendReport then
 * uploads that report with ReportUploader. Files that do not exist are passed to ReportParser as
 * null paths.
 */
package io.ralraro.reporter.internal

import io.ralraro.reporter.internal.upload.ReportUploader
import io.ralraro.reporter.internal.parser.ReportParser
import io.ralraro.reporter.internal.support.ConsoleLogger
import io.ralraro.reporter.internal.dto.BuildMetaData
import io.ralraro.reporter.internal.dto.BuildReport
import java.net.URL
import java.nio.file.Files
import java.nio.file.Paths
import java.util.UUID

object BuildReportService {
    /**
     * Returns the first candidate that exists, checking them in argument order. For example, with
     * only ./ralraro.yml present the config lookup gives that path; with none present the result
     * is null.
     */
    private fun findExistingFile(vararg paths: String): String? {
        return paths
            .asSequence()
            .map { Paths.get(it) }
            .firstOrNull { Files.exists(it) }
            ?.toString()
    }

    fun buildReport(
        meta: BuildMetaData,
        ralraroConfigPath: String?
    ): BuildReport {
        val coveragePath = findExistingFile("./build/reports/ralraro/coverage_report.json")
        val stubPath = findExistingFile("./build/reports/ralraro/stub_usage_report.json")
        val centralRepoPath = findExistingFile("./build/reports/ralraro/central_contract_repo_report.json")
        val testDataPath = findExistingFile("./build/reports/ralraro/html/assets/test_data.json")
        // An explicit config path wins and is used without checking that the file exists; the
        // automatic lookup runs only when it is null.
        val configPathAuto = ralraroConfigPath ?: findExistingFile("./ralraro.yaml", "./ralraro.yml", "./ralraro.json")

        ConsoleLogger.log("Scanning for Ralraro reports using defaults…")
        listOf(
            "coverage" to coveragePath,
            "stub usage" to stubPath,
            "central repo" to centralRepoPath,
            "test data" to testDataPath,
            "config" to configPathAuto
        ).forEach { (label, value) ->
            if (value != null) {
                ConsoleLogger.log("Found $label at $value")
            }
        }

        val parsed = ReportParser.parse(coveragePath, stubPath, centralRepoPath, testDataPath, configPathAuto)
        return BuildReportFactory.createBuildReport(
            meta = meta,
            centralRepoReport = parsed.centralRepoReport,
            stubUsageReport = parsed.stubUsage,
            coverageReport = parsed.coverage,
            testData = parsed.testData,
            ralraroConfig = parsed.ralraroConfig
        )
    }

    fun sendReport(
        url: URL,
        meta: BuildMetaData,
        licenseId: UUID? = null,
        noVerify: Boolean = false,
        verbose: Boolean = false,
        ralraroConfigPath: String?
    ): Boolean {
        // If building or uploading throws, the exception propagates, so the true below only means
        // that the upload call returned normally.
        val report = buildReport(meta, ralraroConfigPath)
        ReportUploader.upload(url, report, licenseId, noVerify, verbose)
        ConsoleLogger.log("Posted build report to $url")
        return true
    }
}
