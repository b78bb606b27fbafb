/*
 * Holds the specification items of a central-repo report, defaulting to an empty list.
 */
package io.ralraro.reporter.internal.dto

import com.fasterxml.jackson.annotation.JsonProperty

data class CentralRepoReport(
    @param:JsonProperty("specifications") val specifications: List<CentralRepoSpecItem> = emptyList()
)
