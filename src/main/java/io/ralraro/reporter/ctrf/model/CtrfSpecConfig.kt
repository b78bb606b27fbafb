/*
 * Identifies a specification by protocol, spec type and name; ExecutionDetail.from copies all
 * three fields.
 */
package io.ralraro.reporter.ctrf.model

import com.fasterxml.jackson.annotation.JsonProperty

data class CtrfSpecConfig(
    @param:JsonProperty("protocol")
    val protocol: String,

    @param:JsonProperty("specType")
    val specType: String,

    @param:JsonProperty("specification")
    val specification: String,
)
