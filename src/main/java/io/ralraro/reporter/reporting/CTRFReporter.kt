/*
 * Writes a CtrfReport as JSON to ctrf/ctrf-report.json under the given directory, but only from
 * within the block handed to ifTrialOrEnterpriseLicense.
 */
package io.ralraro.reporter.reporting

import io.ralraro.reporter.api.client.OBJECT_MAPPER
import io.ralraro.reporter.ctrf.model.CtrfReport
import java.io.File

class CTRFReporter {
    fun generateReport(report: CtrfReport, reportDir: File) {
        ifTrialOrEnterpriseLicense {
            writeReport(reportDir, report)
        }
    }

    private fun writeReport(reportDir: File, report: CtrfReport) {
        // mkdirs also creates missing parents; its false result for an existing folder is ignored.
        val outputDir = File(reportDir, "ctrf").also { outputDir ->
            outputDir.mkdirs()
        }

        val reportPath = "$outputDir/ctrf-report.json"
        println("Generating CTRF report in $reportPath")
        val reportJson = OBJECT_MAPPER.writeValueAsString(report)
        File(reportPath).writeText(reportJson)
    }
}
