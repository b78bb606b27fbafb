/*
 * Lets ProductFeatureProtocolContextKey be written as ProductFeatureKey.
 */
package io.ralraro.license.core.support

typealias ProductFeatureKey = ProductFeatureProtocolContextKey
