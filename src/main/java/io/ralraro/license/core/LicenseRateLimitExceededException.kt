/*
 * Builds its LicenseException message from the rate limit, the license type and the product's
 * rated unit and name.
 */
package io.ralraro.license.core

class LicenseRateLimitExceededException(
    rateLimit: Int,
    licenseType: LicenseType,
    product: LicensedProduct
) : LicenseException(
    "Acme $licenseType license rate limit of $rateLimit ${product.ratedLimitedUnit} for ${product.productName} exceeded. Please visit the https://vendor.example/pricing/ page to see the available plans and upgrade."
)
