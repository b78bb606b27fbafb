/*
 * Identifies an HTTP operation by path, method and response code alone, without any count.
 */
package io.ralraro.reporter.internal.dto

import com.fasterxml.jackson.annotation.JsonProperty

data class HTTPOperationBase(
    @param:JsonProperty("path") val path: String,
    @param:JsonProperty("method") val method: String,
    @param:JsonProperty("responseCode") val responseCode: Int
)
