/*
 * Assembles a BuildReport from build metadata and whichever optional parsed reports are present;
 * each absent report leaves its fields null.
 */
package io.ralraro.reporter.internal

import io.ralraro.reporter.internal.dto.BuildMetaData
import io.ralraro.reporter.internal.dto.BuildReport
import io.ralraro.reporter.internal.dto.CentralRepoReport
import io.ralraro.reporter.internal.dto.RalraroCoverageReport
import io.ralraro.reporter.internal.dto.RalraroStubUsageReport
import java.time.Instant

/**
 * Factory for building BuildReport instances.
 */
object BuildReportFactory {

    fun createBuildReport(
        meta: BuildMetaData,
        centralRepoReport: CentralRepoReport? = null,
        stubUsageReport: RalraroStubUsageReport? = null,
        coverageReport: RalraroCoverageReport? = null,
        testData: Map<String, Any?>? = null,
        ralraroConfig: Map<String, Any?>? = null
    ): BuildReport {
        return BuildReport(
            orgId = meta.orgId,
            repoName = meta.repoName,
            repoId = meta.repoId,
            repoUrl = meta.repoUrl,
            branchName = meta.branchName,
            generatedAt = Instant.now(),
            ralraroConfigPath = stubUsageReport?.ralraroConfigPath ?: coverageReport?.ralraroConfigPath,
            apiCoverage = coverageReport?.apiCoverage,
            stubUsage = stubUsageReport?.stubUsage,
            specifications = centralRepoReport?.specifications,
            testData = testData,
            ralraroConfig = ralraroConfig,
            metaData = meta.metadata
        )
    }
}
