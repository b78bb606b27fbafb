/*
 * Picks the first applicable license from an ordered chain of providers and exposes it as one
 * LicenseSource. The chain is walked lazily on the first call to describe, getSourceLocation or
 * readText. Providers load in order, and the walk stops at the first license whose shouldLoadFor
 * accepts the product type. The winner's description, location and text are each cached after
 * their first read. A line naming the license type and location is printed to standard output once
 * per process.
 */
package io.ralraro.license.core.providers.loader

import io.ralraro.license.core.LicenseResolver
import io.ralraro.license.core.LicenseType
import io.ralraro.license.core.ProductType
import io.ralraro.license.core.providers.LicenseLoaderContext
import io.ralraro.license.core.providers.sources.ClasspathOssLicenseSource
import io.ralraro.license.core.providers.sources.ClasspathTrialLicenseSource
import io.ralraro.license.core.providers.sources.DatabaseLicenseSource
import io.ralraro.license.core.providers.sources.DiscoveredFileLicenseSource
import io.ralraro.license.core.providers.sources.EnvironmentLicenseContentSource
import io.ralraro.license.core.providers.sources.EnvironmentPathLicenseSource
import io.ralraro.license.core.providers.sources.FileLicenseSource
import io.ralraro.license.core.providers.sources.LicenseProvider
import io.ralraro.license.core.providers.sources.ServiceLoaderLicenseSource
import io.ralraro.license.core.providers.sources.SystemPropertyContentLicenseSource
import io.ralraro.license.core.providers.sources.SystemPropertyLicenseSource
import java.security.PublicKey

/**
 * The order of the default sources sets precedence. Environment path is tried first, and the
 * classpath trial and OSS sources are tried last, so those only win when nothing earlier gives an
 * applicable license.
 */
internal class CompositeLicenseSource(
    val publicKey: PublicKey,
    val options: LicenseLoaderContext,
    val sources: List<LicenseProvider> = listOf(
        EnvironmentPathLicenseSource(),
        ServiceLoaderLicenseSource(),
        FileLicenseSource(), 
        DiscoveredFileLicenseSource(),
        EnvironmentLicenseContentSource(), 
        SystemPropertyLicenseSource(),
        SystemPropertyContentLicenseSource(),
        DatabaseLicenseSource(),
        ClasspathTrialLicenseSource(),
        ClasspathOssLicenseSource(),
    ),
    val productType: ProductType,
) : LicenseSource() {
    companion object {
        // Announces the chosen license only once per process.
        @Volatile
        private var printedMessage: Boolean = false
    }

    private val cachedDescription by lazy {
        // The fixed message is used only when the winning provider's describe returns null.
        resolved.provider.describe() ?: "no license found (all license sources empty)"
    }

    private val cachedLocation by lazy { resolved.provider.location }

    private val cachedText by lazy { resolved.provider.licenseText }

    private val resolved by lazy {
        // Because mapNotNull runs on a sequence, providers after the first match are never asked
        // to load. If no provider gives an applicable license, first() throws
        // NoSuchElementException out of whichever accessor first touches resolved.
        sources.asSequence().mapNotNull {
            // A null license here makes mapNotNull skip this provider.
            it.loadLicense(publicKey, options)?.let { license ->
                if (license.shouldLoadFor(productType)) {
                    LicenseResolver.LicenseWithProvider(license, it)
                } else {
                    logger.debug(
                        "Skipping provider {} because loaded {} license is not applicable for product type {}.",
                        it.javaClass.simpleName,
                        license.licenseType,
                        productType
                    )
                    null
                }
            }
        }.first().also {
            if (!printedMessage) {
                // The flag is set before printing, so later instances in the same process skip the
                // announcement even though each resolves its own license.
                printedMessage = true

                // Used as an expression, this when must cover every LicenseType, so a new type
                // needs a branch here.
                val licenseTypeMessage = when (it.license.licenseType) {
                    LicenseType.ENTERPRISE -> "Enterprise"
                    LicenseType.TRIAL -> "Trial"
                    LicenseType.OSS -> "Open Source"
                }

                println("Using Ralraro $licenseTypeMessage license initialized from ${it.provider.location}")
            }
        }
    }

    override fun describe(): String = cachedDescription

    override fun getSourceLocation(): String? = cachedLocation

    override fun readText(): String? = cachedText
}
