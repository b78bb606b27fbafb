/*
 * Records one combination of path, method and response code with its coverage status, plus an
 * optional hit count that stays null when the JSON omits it.
 */
package io.ralraro.reporter.internal.dto

import com.fasterxml.jackson.annotation.JsonProperty

data class CoverageOperation(
    @param:JsonProperty("path") val path: String,
    @param:JsonProperty("method") val method: String,
    @param:JsonProperty("responseCode") val responseCode: Int,
    @param:JsonProperty("coverageStatus") val coverageStatus: CoverageStatus,
    @param:JsonProperty("count") val count: Int? = null
)
