/*
 * Backward-compatibility report that ReportPublisher posts to the backward-compatibility endpoint
 * under orgId. The repository fields, orgId and projectDir may be null. Detection time, the CTRF
 * report, metadata and publisher are required. detectedAt is a java.util.Date.
 */
package io.ralraro.reporter.internal.dto.ctrf

import com.fasterxml.jackson.annotation.JsonProperty
import io.ralraro.reporter.ctrf.model.CtrfReport
import java.util.Date

data class CtrfBccBuildReport(
    @param:JsonProperty("repoName") val repoName: String?,
    @param:JsonProperty("repoId") val repoId: String?,
    @param:JsonProperty("repoUrl") val repoUrl: String?,
    @param:JsonProperty("branchName") val branchName: String?,
    @param:JsonProperty("orgId") val orgId: String?,
    @param:JsonProperty("detectedAt") val detectedAt: Date,
    @param:JsonProperty("projectDir") val projectDir: String?,
    @param:JsonProperty("ctrfReport") val ctrfReport: CtrfReport,
    @param:JsonProperty("metaData") val metaData: Map<String, String>,
    @param:JsonProperty("publisher") val publisher: CtrfBuildReportPublisher,
)
