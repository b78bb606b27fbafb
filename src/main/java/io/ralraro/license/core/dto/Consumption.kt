/*
 * Records how many usages of one feature were consumed, optionally tied to a product, protocol and
 * context UUID, with each field read and written under the same JSON name.
 */
package io.ralraro.license.core.dto

import com.fasterxml.jackson.annotation.JsonProperty
import java.util.UUID

data class Consumption(
    @param:JsonProperty("product") @get:JsonProperty("product") val product: String?,
    @param:JsonProperty("feature") @get:JsonProperty("feature") val feature: String,
    @param:JsonProperty("usages") @get:JsonProperty("usages") val usages: Int,
    @param:JsonProperty("protocol") @get:JsonProperty("protocol") val protocol: String? = null,
    @param:JsonProperty("context") @get:JsonProperty("context") val context: UUID? = null,
) {
    /**
     * Shorthand for a feature count with no product; protocol and context fall back to their null
     * defaults.
     */
    constructor(feature: String, usages: Int) : this(null, feature, usages)
}
