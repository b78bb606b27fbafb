/*
 * Reads up to three JSON reports and an optional config file and bundles them into
 * RalraroProperties. Each report goes through readJson, so a null or unreadable path yields a null
 * field, while malformed JSON stops the call with an IllegalArgumentException naming that report.
 * The config is read leniently and only reported when it cannot be loaded.
 */
package io.ralraro.reporter.internal.report

import io.ralraro.reporter.ctrf.model.CtrfReport
import io.ralraro.reporter.generated.dto.central_repo.CentralRepoReport
import io.ralraro.reporter.internal.util.ConsoleLogger
import io.ralraro.reporter.internal.util.readConfigMap
import io.ralraro.reporter.internal.util.readJson

object ReportParser {
    fun parseReports(
        testCtrfReportPath: String? = null,
        stubCtrfReportPath: String? = null,
        centralCtrfReportPath: String? = null,
        configPath: String? = null
    ): RalraroProperties {
        // readJson already throws IllegalArgumentException on bad JSON; rewrapping here adds which
        // report failed to the message.
        val coverage: CtrfReport? = try {
            readJson<CtrfReport>(testCtrfReportPath)
        } catch (e: Exception) {
            throw IllegalArgumentException("Failed to parse ralraro coverage report: ${e.message}", e)
        }

        val stubUsage: CtrfReport? = try {
            readJson<CtrfReport>(stubCtrfReportPath)
        } catch (e: Exception) {
            throw IllegalArgumentException("Failed to parse ralraro stub usage report: ${e.message}", e)
        }

        val centralRepoReport: CentralRepoReport? = try {
            readJson<CentralRepoReport>(centralCtrfReportPath)
        } catch (e: Exception) {
            throw IllegalArgumentException(
                "Failed to parse ralraro central repository report: ${e.message}",
                e
            )
        }

        val ralraroConfig = readConfigMap(configPath)
        // Warns only when a path was given; by this point readFileText or readConfigMap has
        // already printed its own error.
        if (configPath != null && ralraroConfig == null) {
            ConsoleLogger.printInfo("Could not read ralraro config from $configPath")
        }

        // testData is not set here, so it keeps its null default.
        return RalraroProperties(
            coverage = coverage,
            stubUsage = stubUsage,
            centralRepoReport = centralRepoReport,
            ralraroConfig = ralraroConfig
        )
    }
}
