/*
 * Turns five optional file paths into one RalraroProperties by reading each one through the
 * ConfigFiles helpers. Any failure on the three reports or the test data is rethrown as
 * IllegalArgumentException naming that input. The config is read leniently, and only a log line
 * marks that it is missing.
 */
package io.ralraro.reporter.internal.parser

import io.ralraro.reporter.internal.support.ConsoleLogger
import io.ralraro.reporter.internal.support.parseJson
import io.ralraro.reporter.internal.support.readJsonMap
import io.ralraro.reporter.internal.support.readRalraroConfig
import io.ralraro.reporter.internal.dto.CentralRepoReport
import io.ralraro.reporter.internal.dto.RalraroCoverageReport
import io.ralraro.reporter.internal.dto.RalraroStubUsageReport

object ReportParser {
    fun parse(
        coverage: String? = null,
        stubUsage: String? = null,
        centralRepo: String? = null,
        testDataPath: String? = null,
        ralraroConfigPath: String? = null
    ): RalraroProperties {
        // A null path or an unreadable file gives null here rather than an error, because
        // parseJson returns null whenever readFileText does.
        val coverageReport = try {
            parseJson<RalraroCoverageReport>(coverage)
        } catch (e: Exception) {
            // parseJson already throws IllegalArgumentException with the path, so this wraps it
            // again to put which report failed first in the message.
            throw IllegalArgumentException("Failed to parse ralraro coverage report: ${e.message}", e)
        }

        val stubUsageReport = try {
            parseJson<RalraroStubUsageReport>(stubUsage)
        } catch (e: Exception) {
            throw IllegalArgumentException("Failed to parse ralraro stub usage report: ${e.message}", e)
        }

        val centralRepoReport = try {
            parseJson<CentralRepoReport>(centralRepo)
        } catch (e: Exception) {
            throw IllegalArgumentException("Failed to parse ralraro central repository report: ${e.message}", e)
        }

        val testData = try {
            readJsonMap(testDataPath)
        } catch (e: Exception) {
            throw IllegalArgumentException("Failed to parse ralraro test data as JSON: ${e.message}", e)
        }

        // readRalraroConfig never throws and returns null both for a null path and for a bad file,
        // so this log fires only when a path was given but nothing came back.
        val ralraroConfig = readRalraroConfig(ralraroConfigPath).also { config ->
            if (ralraroConfigPath != null && config == null) ConsoleLogger.log("Could not read ralraro config from $ralraroConfigPath")
        }

        return RalraroProperties(
            coverage = coverageReport,
            stubUsage = stubUsageReport,
            centralRepoReport = centralRepoReport,
            testData = testData,
            ralraroConfig = ralraroConfig
        )
    }
}
