/*
 * Carries one specification and a list of operation names, which Jackson binds through the
 * constructor parameters.
 */
package io.ralraro.reporter.backwardcompat.dto

import com.fasterxml.jackson.annotation.JsonProperty

data class ConsumerOfEndpointRequest(
    @param:JsonProperty("specification")
    val specification: String,

    @param:JsonProperty("operations")
    val operations: List<String>,
)
