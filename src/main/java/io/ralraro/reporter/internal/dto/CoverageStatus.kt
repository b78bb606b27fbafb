/*
 * Lists coverage outcomes, each written to JSON as its lowercase spaced label, for example "not
 * covered".
 */
package io.ralraro.reporter.internal.dto

import com.fasterxml.jackson.annotation.JsonProperty

enum class CoverageStatus {
    @JsonProperty("covered") COVERED,
    @JsonProperty("not covered") NOT_COVERED,
    @JsonProperty("missing in spec") MISSING_IN_SPEC,
    @JsonProperty("not implemented") NOT_IMPLEMENTED
}
