/*
 * Pairs one operation name with a list of consumer names, which Jackson binds through the
 * constructor.
 */
package io.ralraro.reporter.backwardcompat.dto

import com.fasterxml.jackson.annotation.JsonProperty

data class OperationUsageResponse(
    @param:JsonProperty("operation")
    val operation: String,

    @param:JsonProperty("consumers")
    val consumers: List<String>,
)
