/*
 * Enumerates CTRF test outcomes, each written and read by Jackson as its lowercase name, such as
 * "passed" or "other".
 */
package io.ralraro.reporter.ctrf.model

import com.fasterxml.jackson.annotation.JsonProperty

enum class CtrfTestState {
    @JsonProperty("passed") PASSED,
    @JsonProperty("failed") FAILED,
    @JsonProperty("skipped") SKIPPED,
    @JsonProperty("pending") PENDING,
    @JsonProperty("other") OTHER,
}
