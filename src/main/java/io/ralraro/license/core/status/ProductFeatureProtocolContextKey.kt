/*
 * Groups a product, feature name, protocol list and optional context UUID into one value compared
 * across all four fields.
 */
package io.ralraro.license.core.status

import io.ralraro.license.core.LicensedProduct
import io.ralraro.license.core.RalraroProtocol
import java.util.UUID

data class ProductFeatureProtocolContextKey(
    val product: LicensedProduct,
    val feature: String,
    val protocol: List<RalraroProtocol>,
    val context: UUID? = null,
)
