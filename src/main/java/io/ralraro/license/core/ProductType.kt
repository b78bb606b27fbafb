/*
 * Classifies each LicensedProduct as either open-source or commercial.
 */
package io.ralraro.license.core

enum class ProductType {
    OPEN_SOURCE, COMMERCIAL
}
