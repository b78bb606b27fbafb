/*
 * Build-level report that ReportUploader posts. Repository identity, branch and generation time
 * are required. The config path and the coverage, stub usage, specification, test data and config
 * sections are optional and default to null, while metaData defaults to an empty map. generatedAt
 * is a java.time.Instant, so how it is written depends on the time support of the ObjectMapper.
 */
package io.ralraro.reporter.internal.dto

import com.fasterxml.jackson.annotation.JsonProperty
import java.time.Instant

data class BuildReport(
    @param:JsonProperty("orgId") val orgId: String,
    @param:JsonProperty("repoName") val repoName: String,
    @param:JsonProperty("repoId") val repoId: String,
    @param:JsonProperty("repoUrl") val repoUrl: String,
    @param:JsonProperty("branchName") val branchName: String,
    @param:JsonProperty("generatedAt") val generatedAt: Instant,
    @param:JsonProperty("ralraroConfigPath") val ralraroConfigPath: String? = null,
    @param:JsonProperty("apiCoverage") val apiCoverage: List<CoverageEntry>? = null,
    @param:JsonProperty("stubUsage") val stubUsage: List<StubUsageEntry>? = null,
    @param:JsonProperty("specifications") val specifications: List<CentralRepoSpecItem>? = null,
    @param:JsonProperty("testData") val testData: Map<String, Any?>? = null,
    @param:JsonProperty("ralraroConfig") val ralraroConfig: Map<String, Any?>? = null,
    @param:JsonProperty("metaData") val metaData: Map<String, String> = emptyMap()
)
