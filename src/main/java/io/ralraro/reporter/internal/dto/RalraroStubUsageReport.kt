/*
 * Holds stub usage entries and the config path they came from; when absent, these become an empty
 * list and null.
 */
package io.ralraro.reporter.internal.dto

import com.fasterxml.jackson.annotation.JsonProperty

data class RalraroStubUsageReport(
    @param:JsonProperty("ralraroConfigPath") val ralraroConfigPath: String? = null,
    @param:JsonProperty("stubUsage") val stubUsage: List<StubUsageEntry> = emptyList()
)
