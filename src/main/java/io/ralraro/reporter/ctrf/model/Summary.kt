/*
 * Holds the CTRF summary counts for each outcome, plus start and stop as longs. suites and
 * executionDetails are optional and are dropped from the JSON when null. Nothing here checks that
 * passed, failed, skipped, pending and other add up to tests.
 */
package io.ralraro.reporter.ctrf.model

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonInclude(JsonInclude.Include.NON_NULL)
data class Summary(
    @param:JsonProperty("tests")
    val tests: Int,

    @param:JsonProperty("passed")
    val passed: Int,

    @param:JsonProperty("failed")
    val failed: Int,

    @param:JsonProperty("skipped")
    val skipped: Int,

    @param:JsonProperty("pending")
    val pending: Int,

    @param:JsonProperty("other")
    val other: Int,

    @param:JsonProperty("start")
    val start: Long,

    @param:JsonProperty("stop")
    val stop: Long,

    @param:JsonProperty("suites")
    val suites: Int? = null,

    @param:JsonProperty("executionDetails")
    val executionDetails: ExecutionDetails? = null,
)
