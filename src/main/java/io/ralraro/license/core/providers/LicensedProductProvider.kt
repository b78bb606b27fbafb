/*
 * Holds a product's priority and identity, and builds a user agent from its coordinates, e.g.
 * group a, artifact b, version 1 give "a:b/1".
 */
package io.ralraro.license.core.providers

import io.ralraro.license.core.LicensedProduct

abstract class LicensedProductProvider(
    val priority: Int,
    val product: LicensedProduct,
    val groupId: String,
    val artifactId: String,
    val version: String,
) {
    internal val userAgent: String = "$groupId:$artifactId/$version"
}
