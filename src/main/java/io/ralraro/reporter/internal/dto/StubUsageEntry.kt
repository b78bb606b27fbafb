/*
 * Describes a stub usage that accepts optional JSON fields as given but writes them back with
 * defaults filled in. Each nullable constructor field is write-only for Jackson, so it is only
 * read from input. The matching public getter supplies the output value, substituting "git", "",
 * "HTTP" or an empty list for null.
 */
package io.ralraro.reporter.internal.dto

import com.fasterxml.jackson.annotation.JsonProperty

data class StubUsageEntry(
    @param:JsonProperty("type") @field:JsonProperty("type", access = JsonProperty.Access.WRITE_ONLY) private val _type: String? = null,
    @param:JsonProperty("repository") @field:JsonProperty("repository", access = JsonProperty.Access.WRITE_ONLY) private val _repository: String? = null,
    @param:JsonProperty("specification") val specification: String,
    @param:JsonProperty("branch") @field:JsonProperty("branch", access = JsonProperty.Access.WRITE_ONLY) private val _branch: String? = null,
    @param:JsonProperty("serviceType") @field:JsonProperty("serviceType", access = JsonProperty.Access.WRITE_ONLY) private val _serviceType: String? = null,
    @param:JsonProperty("operations") @field:JsonProperty("operations", access = JsonProperty.Access.WRITE_ONLY) private val _operations: List<HTTPOperation>? = null,
) {
    @get:JsonProperty("type")
    val type: String get() = _type ?: "git"

    @get:JsonProperty("repository")
    val repository: String get() = _repository ?: ""

    @get:JsonProperty("branch")
    val branch: String get() = _branch ?: ""

    /**
     * An input with no serviceType is written back with "HTTP".
     */
    @get:JsonProperty("serviceType")
    val serviceType: String get() = _serviceType ?: "HTTP"

    @get:JsonProperty("operations")
    val operations: List<HTTPOperation> get() = _operations ?: emptyList()
}
