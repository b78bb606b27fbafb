/*
 * Wraps a batch of Usage entries with one shared UsageMetadata, each read and written under the
 * same JSON name.
 */
package io.ralraro.license.core.dto

import com.fasterxml.jackson.annotation.JsonProperty

data class BulkUsageRequest(
    @param:JsonProperty("usages") @get:JsonProperty("usages") val usages: List<Usage>,
    @param:JsonProperty("metadata") @get:JsonProperty("metadata") val metadata: UsageMetadata,
)
