package io.ralraro.reporter.ctrf

import io.ralraro.reporter.ctrf.model.BccReportOperation
import io.ralraro.reporter.ctrf.model.CoverageReportOperation
import io.ralraro.reporter.ctrf.model.CtrfBackwardCompatibilityRecord
import io.ralraro.reporter.ctrf.model.CtrfReport
import io.ralraro.reporter.ctrf.model.CtrfSpecConfig
import io.ralraro.reporter.ctrf.model.CtrfTestResultRecord
import io.ralraro.reporter.internal.dto.operation.APIOperation
import io.ralraro.reporter.internal.report.CtrfReportBuilder

/**
 * Both methods pass named arguments to CtrfReportBuilder. generateBccReport takes extra and
 * toolName before the times, unlike generate, so positional callers must follow each signature.
 */
object CtrfReportGenerator {

    /**
     * Generates a CTRF (Common Test Report Format) report from the provided test results.
     *
     * @param coverageReportOperations List of coverage report operations
     * @param specConfig Specification configuration
     * @param startTime Test suite start time in ms
     * @param endTime Test suite end time in ms
     * @param extra Additional optional metadata for the report
     * @param toolName Name of the tool generating the report.
     * @return CtrfReport object
     */
    fun generate(
        coverageReportOperations: List<CoverageReportOperation<APIOperation, CtrfTestResultRecord>>,
        specConfig: List<CtrfSpecConfig>,
        startTime: Long,
        endTime: Long,
        extra: Map<String, Any>,
        toolName: String,
    ): CtrfReport = CtrfReportBuilder.coverageReport(
        operations = coverageReportOperations,
        specConfigs = specConfig,
        toolName = toolName,
        startTime = startTime,
        endTime = endTime,
        extra = extra
    )

    /**
     * Generate the CtrfBccReport from the provided backward compatibility check results.
     *
     * @param bccReportOperations List of BCC report operations
     * @param specConfig Specification configuration
     * @param startTime Start time of the test suite in milliseconds
     * @param endTime Test suite end time in ms
     * @param extra Additional optional metadata for the report (Use if needed)
     * @param toolName Name of the tool generating the report.
     * @return BCC CTRF Report
     */
    fun generateBccReport(
        bccReportOperations: List<BccReportOperation<APIOperation, CtrfBackwardCompatibilityRecord>>,
        specConfig: List<CtrfSpecConfig>,
        extra: Map<String, Any>,
        toolName: String,
        startTime: Long,
        endTime: Long,
    ): CtrfReport = CtrfReportBuilder.bccReport(
        operations = bccReportOperations,
        specConfigs = specConfig,
        toolName = toolName,
        startTime = startTime,
        endTime = endTime,
        extra = extra
    )
}
