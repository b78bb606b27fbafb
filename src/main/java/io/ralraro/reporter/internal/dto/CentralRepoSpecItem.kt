/*
 * Holds one specification with its service type and HTTP operations, which fall back to defaults
 * when they are absent or null in the JSON.
 */
package io.ralraro.reporter.internal.dto

import com.fasterxml.jackson.annotation.JsonProperty

data class CentralRepoSpecItem(
    @param:JsonProperty("serviceType")
    @field:JsonProperty("serviceType", access = JsonProperty.Access.WRITE_ONLY)
    private val _serviceType: String? = null,
    @param:JsonProperty("operations")
    @field:JsonProperty("operations", access = JsonProperty.Access.WRITE_ONLY)
    private val _operations: List<HTTPOperationBase>? = null,
    @param:JsonProperty("specification")
    val specification: String
) {
    /**
     * Jackson writes this getter in place of the WRITE_ONLY field, so input that lacks serviceType
     * is written out as "HTTP". Equality still compares the raw null value.
     */
    @get:JsonProperty("serviceType")
    val serviceType: String
        get() = _serviceType ?: "HTTP"

    @get:JsonProperty("operations")
    val operations: List<HTTPOperationBase>
        get() = _operations ?: emptyList()
}
