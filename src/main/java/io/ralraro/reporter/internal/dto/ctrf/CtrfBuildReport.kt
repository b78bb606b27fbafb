/*
 * Test and stub-usage CTRF reports for one build, which ReportPublisher posts to the ctrf endpoint
 * under orgId. Repository identity and projectDir may be null, and so may the central-repo report
 * and the config map. Both report lists, the metadata and the publisher must be given, even when
 * the lists are empty. generatedAt is a java.util.Date.
 */
package io.ralraro.reporter.internal.dto.ctrf

import com.fasterxml.jackson.annotation.JsonProperty
import io.ralraro.reporter.ctrf.model.CtrfReport
import io.ralraro.reporter.generated.dto.central_repo.CentralRepoReport
import java.util.Date

data class CtrfBuildReport(
    @param:JsonProperty("repoName") val repoName: String?,
    @param:JsonProperty("repoId") val repoId: String?,
    @param:JsonProperty("repoUrl") val repoUrl: String?,
    @param:JsonProperty("branchName") val branchName: String?,
    @param:JsonProperty("orgId") val orgId: String?,
    @param:JsonProperty("generatedAt") val generatedAt: Date,
    @param:JsonProperty("projectDir") val projectDir: String?,
    @param:JsonProperty("centralRepoReport") val centralRepoReport: CentralRepoReport?,
    @param:JsonProperty("testReports") val testReports: List<CtrfReport>,
    @param:JsonProperty("stubUsageReports") val stubUsageReports: List<CtrfReport>,
    @param:JsonProperty("ralraroConfig") val ralraroConfig: Map<String, Any>?,
    @param:JsonProperty("metaData") val metaData: Map<String, String>,
    @param:JsonProperty("publisher") val publisher: CtrfBuildReportPublisher,
)
