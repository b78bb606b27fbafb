/*
 * Combines an ordered list of sources into one provider. It keeps the first license that loads,
 * has not expired and applies to the given product type. The choice is made lazily on the first
 * access to describe, location or licenseText and is then cached for this instance, so later
 * changes to the sources are not seen. Calling load on this object parses the chosen provider's
 * text again with the same key. A banner naming the license type and location is printed once,
 * guarded by the companion's announced flag.
 */
package io.ralraro.license.core.providers.sources

import io.ralraro.license.core.LicenseResolver
import io.ralraro.license.core.LicenseType
import io.ralraro.license.core.LicenseV1
import io.ralraro.license.core.ProductType
import io.ralraro.license.core.providers.LicenseLoaderContext
import java.security.PublicKey

class RemoteLicenseProvider(
    val publicKey: PublicKey,
    val loaderContext: LicenseLoaderContext,
    val providers: List<LicenseProvider> = defaultProviders(),
    val productType: ProductType
) : LicenseProvider() {

    /**
     * asSequence makes the search stop at the first match, so sources after the winner are never
     * loaded.
     */
    private val selectedLicense: LicenseResolver.LicenseWithProvider? by lazy {
        providers.asSequence().mapNotNull { licenseFrom(it) }.firstOrNull()?.also {
            if (!announced) {
                announced = true
                println("Using Ralraro ${when (it.license.licenseType) {
                    LicenseType.ENTERPRISE -> "Enterprise"
                    LicenseType.TRIAL -> "Trial"
                    LicenseType.OSS -> "Open Source"
                }} license initialized from ${it.provider.location}")
            }
        }
    }

    /**
     * With no applicable license, describe falls back to a fixed not-found message, while location
     * and licenseText stay null.
     */
    private val describeText: String by lazy { selectedLicense?.provider?.describe() ?: "no license found (all license sources empty)" }

    override fun describe(): String {
        return describeText
    }

    override val location: String? by lazy { selectedLicense?.provider?.location }

    override val licenseText: String? by lazy { selectedLicense?.provider?.licenseText }

    /**
     * A source whose load returns null (missing, blank or expired text) is skipped here.
     */
    private fun licenseFrom(provider: LicenseProvider): LicenseResolver.LicenseWithProvider? {
        val license: LicenseV1 = provider.load(publicKey, loaderContext) ?: return null
        // A license that loads but fails shouldLoadFor is also skipped, and the search moves on to
        // the next source.
        return if (license.shouldLoadFor(productType)) {
            LicenseResolver.LicenseWithProvider(license, provider)
        } else {
            logger.debug(
                "Skipping provider {} because loaded {} license is not applicable for product type {}.",
                provider::class.java.simpleName,
                license.licenseType,
                productType,
            )
            null
        }
    }

    companion object {
        // The license banner is printed only once per JVM
        @Volatile
        private var announced = false

        // Sources are tried in this order; the first applicable license wins
        private fun defaultProviders(): List<LicenseProvider> = listOf(
            ServiceLoaderLicenseSource(),
            DatabaseLicenseSource(),
            SystemPropertyContentLicenseSource(),
            SystemPropertyLicenseSource(),
            EnvironmentLicenseContentSource(),
            EnvironmentPathLicenseSource(),
            FileLicenseSource(),
            DiscoveredFileLicenseSource(),
            ClasspathTrialLicenseSource(),
            ClasspathOssLicenseSource(),
        )
    }


}
