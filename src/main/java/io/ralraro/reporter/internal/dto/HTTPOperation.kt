/*
 * Identifies an HTTP operation by path, method and response code, with an optional count left null
 * when it is not supplied.
 */
package io.ralraro.reporter.internal.dto

import com.fasterxml.jackson.annotation.JsonProperty

data class HTTPOperation(
    @param:JsonProperty("path") val path: String,
    @param:JsonProperty("method") val method: String,
    @param:JsonProperty("responseCode") val responseCode: Int,
    @param:JsonProperty("count") val count: Int? = null
)
