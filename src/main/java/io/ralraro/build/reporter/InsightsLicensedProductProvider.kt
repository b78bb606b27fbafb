/*
 * Registers the INSIGHTS licensed product at priority 0, taking its group, artifact and version
 * coordinates from VersionInfo.
 */
package io.ralraro.build.reporter

import io.ralraro.license.core.LicensedProduct
import io.ralraro.license.core.providers.LicensedProductProvider

class InsightsLicensedProductProvider : LicensedProductProvider(
    priority = 0,
    product = LicensedProduct.INSIGHTS,
    groupId = VersionInfo.group,
    artifactId = VersionInfo.name,
    version = VersionInfo.version,
)
