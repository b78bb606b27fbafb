/*
 * Names the tool that produced a CTRF report; a null version is left out of the JSON.
 */
package io.ralraro.reporter.ctrf.model

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonInclude(JsonInclude.Include.NON_NULL)
data class Tool(
    @param:JsonProperty("name")
    val name: String,

    @param:JsonProperty("version")
    val version: String? = null,
)
