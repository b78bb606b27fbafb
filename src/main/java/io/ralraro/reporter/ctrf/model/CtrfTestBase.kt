/*
 * Models one CTRF test entry that is generic in its extra payload; CtrfTest fixes that payload to
 * a string-keyed map. Name, status and duration are required. Every other field defaults to null
 * and is left out of the JSON by NON_NULL.
 */
package io.ralraro.reporter.ctrf.model

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

typealias CtrfTest = CtrfTestBase<Map<String, Any>>

/**
 * lineno and file are written as line and filePath because their getters also carry those JSON
 * names.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class CtrfTestBase<Extra>(
    @param:JsonProperty("name") val name: String,
    @param:JsonProperty("status") val status: CtrfTestState,
    @param:JsonProperty("duration") val duration: Long,
    @param:JsonProperty("id") val id: String? = null,
    @param:JsonProperty("suite") val suite: String? = null,
    @param:JsonProperty("message") val message: String? = null,
    @param:JsonProperty("trace") val trace: String? = null,
    @param:JsonProperty("line") @get:JsonProperty("line") val lineno: Int? = null,
    @param:JsonProperty("filePath") @get:JsonProperty("filePath") val file: String? = null,
    @param:JsonProperty("extra") val extra: Extra? = null,
)
