/*
 * Holds the top-level CTRF results. Tool, summary and tests are required, the tests may have any
 * extra type, and a null environment or extra is left out of the JSON.
 */
package io.ralraro.reporter.ctrf.model

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonInclude(JsonInclude.Include.NON_NULL)
data class Results(
    @param:JsonProperty("tool")
    val tool: Tool,

    @param:JsonProperty("summary")
    val summary: Summary,

    @param:JsonProperty("tests")
    val tests: List<CtrfTestBase<*>>,

    @param:JsonProperty("environment")
    val environment: CtrfEnvironment? = null,

    @param:JsonProperty("extra")
    val extra: Map<String, Any>? = null,
)
