/*
 * Builds CTRF reports, either from API coverage results or from backward-compatibility check
 * results, plus a build-level report that gathers several result sets. Both report kinds go
 * through one generic path: the operations' tests are flattened and de-duplicated by id, grouped
 * per spec config into execution details, and then combined with a summary, tool data and
 * environment. The environment is taken only from the first distinct record, so records are
 * assumed to share repository and branch. The path-comparison helpers decide which operations
 * belong to which spec config.
 */
package io.ralraro.reporter.internal.report

import io.ralraro.reporter.ctrf.model.BccReportOperation
import io.ralraro.reporter.ctrf.model.CoverageReportOperation
import io.ralraro.reporter.ctrf.model.CtrfBackwardCompatibilityRecord
import io.ralraro.reporter.ctrf.model.CtrfEnvironment
import io.ralraro.reporter.ctrf.model.CtrfReport
import io.ralraro.reporter.ctrf.model.CtrfReportOperationSource
import io.ralraro.reporter.ctrf.model.CtrfReportRecord
import io.ralraro.reporter.ctrf.model.CtrfSpecConfig
import io.ralraro.reporter.ctrf.model.CtrfTestBase
import io.ralraro.reporter.ctrf.model.CtrfTestResultRecord
import io.ralraro.reporter.ctrf.model.CtrfTestState
import io.ralraro.reporter.ctrf.model.ExecutionDetail
import io.ralraro.reporter.ctrf.model.ExecutionDetails
import io.ralraro.reporter.ctrf.model.Results
import io.ralraro.reporter.ctrf.model.Summary
import io.ralraro.reporter.ctrf.model.Tool
import io.ralraro.reporter.generated.dto.build.BuildMetaData
import io.ralraro.reporter.internal.dto.ctrf.CtrfBuildReport
import io.ralraro.reporter.internal.dto.ctrf.CtrfBuildReportPublisher
import io.ralraro.reporter.internal.dto.ctrf.CtrfOperation
import io.ralraro.reporter.internal.dto.operation.APIOperation
import java.io.File
import java.time.Instant
import java.util.Date
import java.util.UUID

object CtrfReportBuilder {
    /**
     * Each defaulted timestamp calls Instant.now() separately when the function is invoked, so
     * startTime and endTime can differ slightly even when neither is passed.
     */
    fun coverageReport(
        operations: List<CoverageReportOperation<out APIOperation, out CtrfTestResultRecord>>,
        specConfigs: List<CtrfSpecConfig>,
        toolName: String = "Ralraro",
        toolVersion: String? = null,
        environmentName: String? = null,
        startTime: Long = Instant.now().toEpochMilli(),
        endTime: Long = Instant.now().toEpochMilli(),
        extra: Map<String, Any> = emptyMap()
    ): CtrfReport = createReport(
        operations, ::coverageExecutionDetails, specConfigs, toolName, toolVersion, environmentName, startTime, endTime, extra
    )

    fun bccReport(
        operations: List<BccReportOperation<out APIOperation, out CtrfBackwardCompatibilityRecord>>,
        specConfigs: List<CtrfSpecConfig>,
        toolName: String = "Ralraro",
        toolVersion: String? = null,
        environmentName: String? = null,
        startTime: Long = Instant.now().toEpochMilli(),
        endTime: Long = Instant.now().toEpochMilli(),
        extra: Map<String, Any> = emptyMap()
    ): CtrfReport = createReport(
        operations, ::bccExecutionDetails, specConfigs, toolName, toolVersion, environmentName, startTime, endTime, extra
    )

    private fun <Operation : CtrfReportOperationSource<out Record>, Record : CtrfReportRecord> createReport(
        operations: List<Operation>,
        executionDetailsFn: (List<Operation>, List<CtrfSpecConfig>, List<CtrfTestWithRecord<Record>>) -> List<ExecutionDetail>,
        specConfigs: List<CtrfSpecConfig>,
        toolName: String,
        toolVersion: String?,
        environmentName: String?,
        startTime: Long,
        endTime: Long,
        extra: Map<String, Any>
    ): CtrfReport {
        // Tests from every operation are pooled, so a test listed under two operations appears
        // twice here until the de-duplication below.
        val tests = operations.flatMap { it.tests }
        val records = tests.distinctTestRecords()
        val executionDetails = executionDetailsFn(operations, specConfigs, records)
        // With no operations or no tests, this is null and the report has no environment.
        val testResultRecord = records.firstOrNull()?.testResultRecord
        return records.assembleReport(
            executionDetails, testResultRecord, toolName, toolVersion, environmentName, startTime, endTime, extra
        )
    }

    /**
     * distinctBy keeps the first record seen for each id, so ids a, b, a give two entries: the
     * first a, then b.
     */
    private fun <Record : CtrfReportRecord> List<Record>.distinctTestRecords(): List<CtrfTestWithRecord<Record>> {
        return distinctBy { it.id }
            .map { CtrfTestWithRecord(it.toCtrfReportTest(), it) }
    }

    private fun <Record : CtrfReportRecord> List<CtrfTestWithRecord<Record>>.assembleReport(
        executionDetails: List<ExecutionDetail>,
        record: Record?,
        toolName: String, toolVersion: String?,
        environmentName: String?,
        startTime: Long,
        endTime: Long,
        extra: Map<String, Any>
    ): CtrfReport {
        // All counts are taken over the de-duplicated list, so a shared test is counted once.
        val summary = buildSummary(this, startTime, endTime, executionDetails)
        val tool = Tool(name = toolName, version = toolVersion)
        val environment = buildEnvironment(record, environmentName)
        val tests = this.map { it.test }
        val results = Results(tool, summary, tests, environment, extra)
        // The report id is random on every call, and the timestamp comes from startTime rather
        // than from the moment the report is built.
        return CtrfReport(
            results = results,
            reportId = UUID.randomUUID().toString(),
            timestamp = Date(startTime),
            generatedBy = toolName
        )
    }

    private fun buildSummary(
        records: List<CtrfTestWithRecord<*>>,
        startTime: Long,
        endTime: Long,
        executionDetails: List<ExecutionDetail>
    ): Summary {
        // Each status is counted on its own, and tests is set to records.size, independent of
        // these five buckets.
        val passed = records.count { it.test.status == CtrfTestState.PASSED }
        val failed = records.count { it.test.status == CtrfTestState.FAILED }
        val skipped = records.count { it.test.status == CtrfTestState.SKIPPED }
        val pending = records.count { it.test.status == CtrfTestState.PENDING }
        val other = records.count { it.test.status == CtrfTestState.OTHER }

        // Tests without a suite are ignored, so suites "A", "A" and "B" give 2, and zero becomes
        // null so the field is left out.
        val suiteCount = records.mapNotNull { it.test.suite }.distinct().size
        return Summary(
            tests = records.size,
            passed = passed,
            failed = failed,
            skipped = skipped,
            pending = pending,
            other = other,
            start = startTime,
            stop = endTime,
            suites = suiteCount.takeIf { it > 0 },
            executionDetails = ExecutionDetails(executionDetails)
        )
    }

    /**
     * This is public and matches the executionDetailsFn shape, so coverageReport can pass it as a
     * function reference.
     */
    fun coverageExecutionDetails(
        operations: List<CoverageReportOperation<out APIOperation, out CtrfTestResultRecord>>,
        specConfigs: List<CtrfSpecConfig>,
        records: List<CtrfTestWithRecord<CtrfTestResultRecord>>
    ): List<ExecutionDetail> = executionDetails(operations, specConfigs, records) { operation, testRecords ->
        CtrfOperation.from(operation, testRecords)
    }

    fun bccExecutionDetails(
        operations: List<BccReportOperation<out APIOperation, out CtrfBackwardCompatibilityRecord>>,
        specConfigs: List<CtrfSpecConfig>,
        records: List<CtrfTestWithRecord<CtrfBackwardCompatibilityRecord>>
    ): List<ExecutionDetail> = executionDetails(operations, specConfigs, records) { operation, testRecords ->
        CtrfOperation.from(operation, testRecords)
    }

    /**
     * Duplicate spec configs are dropped by equality before matching. An operation whose spec
     * matches none of the configs appears in no execution detail.
     */
    private fun <Operation: CtrfReportOperationSource<out Record>, Record : CtrfReportRecord> executionDetails(
        operations: List<Operation>,
        specConfigs: List<CtrfSpecConfig>,
        records: List<CtrfTestWithRecord<Record>>,
        toOperation: (Operation, List<CtrfTestWithRecord<Record>>) -> CtrfOperation
    ): List<ExecutionDetail> = specConfigs.distinct().map { specConfig ->
        val specOperations = operations.filter { operation -> operation.specConfig.isSameSpec(specConfig) }
        // Each operation receives only the records whose ids appear in its own tests. A test
        // shared by two operations therefore shows up under both.
        val ctrfOperations = specOperations.map { operation -> toOperation(operation, operation.selectRecordsFor(records)) }
        ExecutionDetail.from(specConfig, ctrfOperations)
    }

    private fun buildEnvironment(
        record: CtrfReportRecord?,
        ciName: String?
    ): CtrfEnvironment? {
        if (record == null) return null
        // Keeps the last path segment without a trailing .git, so "org/service.git" gives
        // "service". The name is null when the record has no repository.
        val repoName = record.repository?.substringAfterLast("/")?.removeSuffix(".git")
        return CtrfEnvironment(
            name = ciName,
            repositoryName = repoName,
            repositoryUrl = record.repository,
            branchName = record.branch
        )
    }

    private fun <Record: CtrfReportRecord> CtrfReportOperationSource<out Record>.selectRecordsFor(records: List<CtrfTestWithRecord<Record>>): List<CtrfTestWithRecord<Record>> {
        // The ids go into a set so that each record is looked up in constant time, not by
        // rescanning the list.
        val ids = tests.map { it.id }.toSet()
        return records.filter { ids.contains(it.test.id) }
    }

    /**
     * Pairs the converted CTRF test with the record it came from, so that later steps can read
     * status and suite from the test and repository data from the record.
     */
    data class CtrfTestWithRecord<Record: CtrfReportRecord>(val test: CtrfTestBase<*>, val testResultRecord: Record)

    /**
     * The specification is compared as a file path, not as a string, so "./a/spec.yaml" and
     * "a/spec.yaml" match.
     */
    private fun CtrfSpecConfig.isSameSpec(other: CtrfSpecConfig): Boolean {
        return protocol == other.protocol
                && specType == other.specType
                && File(specification).isSamePath(File(other.specification))
    }

    /**
     * normalize() removes "." and ".." elements before comparing. When the paths still differ, the
     * match is by whole trailing path elements, so "/x/module/config.yml" matches
     * "module/config.yml" but not "ule/config.yml".
     */
    fun File.isSamePath(other: File): Boolean {
        val normalizedThis = this.toPath().normalize()
        val normalizedOther = other.toPath().normalize()

        if (normalizedThis == normalizedOther) return true

        return when {
            // Two different absolute paths can still name the same file through symlinks, so the
            // resolved real paths are compared.
            this.isAbsolute && other.isAbsolute -> {
                isSameRealPath(other)
            }

            this.isAbsolute && !other.isAbsolute -> {
                // this is /abs/path/module/config.yml, other is module/config.yml
                normalizedThis.endsWith(normalizedOther)
            }

            !this.isAbsolute && other.isAbsolute -> {
                // this is config.yml, other is /abs/path/module/config.yml
                normalizedOther.endsWith(normalizedThis)
            }
            else -> normalizedThis.endsWith(normalizedOther) || normalizedOther.endsWith(normalizedThis)
        }
    }

    private fun File.isSameRealPath(other: File): Boolean {
        return try {
            // toRealPath throws when the file does not exist, and the fallback then compares
            // canonical forms, which do not require the file to exist.
            this.toPath().toRealPath() == other.toPath().toRealPath()
        } catch (e: Exception) {
            this.canonicalFile == other.canonicalFile
        }
    }

    /**
     * The central results add only centralRepoReport. The other four sets feed the lists in the
     * order test, async Kafka, GraphQL, gRPC, and ralraroConfig comes from the first of them that
     * has one.
     */
    fun build(
        buildMetaData: BuildMetaData,
        centralCtrfResults: RalraroProperties,
        testCtrfResults: RalraroProperties,
        asyncKafkaCtrfResults: RalraroProperties,
        graphqlCtrfResults: RalraroProperties,
        grpcCtrfResults: RalraroProperties,
        publisher: CtrfBuildReportPublisher,
        projectDir: String?
    ): CtrfBuildReport {
        val results = listOf(testCtrfResults, asyncKafkaCtrfResults, graphqlCtrfResults, grpcCtrfResults)
        return CtrfBuildReport(
            repoName = buildMetaData.repoName,
            repoId = buildMetaData.repoId,
            repoUrl = buildMetaData.repoUrl,
            branchName = buildMetaData.branchName,
            orgId = buildMetaData.orgId,
            generatedAt = Date(),
            projectDir = projectDir,
            centralRepoReport = centralCtrfResults.centralRepoReport,
            testReports = results.mapNotNull { it.coverage },
            stubUsageReports = results.mapNotNull { it.stubUsage },
            ralraroConfig = results.firstNotNullOfOrNull { it.ralraroConfig },
            metaData = buildMetaData.metadata,
            publisher = publisher
        )
    }
}
