/*
 * Resolves the current license and charges feature use against it. The product and executor are
 * fixed once, from the highest-priority service-loaded provider and from environment or system
 * settings. utilize asks license() for a license, which goes through a five-minute cache keyed by
 * public key, server URL and product type. On a miss, it fetches a new license remotely and moves
 * listeners and the remaining limit over from the license it replaces. It then charges the license
 * and hands the use to a shipper that is built on first use.
 */
package io.ralraro.license.core

import io.ktor.http.Url
import io.ralraro.commons.logging.RalraroLogger
import io.ralraro.license.core.providers.LicensedProductProvider
import io.ralraro.license.core.providers.sources.LicenseProvider
import io.ralraro.license.core.providers.LicenseLoaderContext
import io.ralraro.license.core.providers.sources.RemoteLicenseProvider
import io.ralraro.license.core.support.ExpiringCache
import io.ralraro.license.core.support.PublicKeyProvider
import io.ralraro.license.core.support.UtilizationShipper
import io.ralraro.license.core.util.LicenseConfig
import io.ralraro.license.core.util.splitToTrimmedNonBlankArray
import org.joda.time.DateTime
import org.joda.time.Duration
import org.slf4j.Logger
import java.security.PublicKey
import java.util.ServiceLoader
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Marker meaning no executor was configured; setCurrentExecutorIfNotSet only overwrites
 * currentExecutor while it still equals this value.
 */
private const val defaultExecutor = "unknown"

object LicenseResolver {
    /**
     * The environment variable wins over the system property; if neither is set, the value stays
     * the default marker.
     */
    internal var currentExecutor: String = System.getenv("RALRARO_EXECUTOR")
            ?: System.getProperty("ralraro.executor") ?: defaultExecutor

    /**
     * Picks the registered provider with the highest priority; maxBy keeps the first of equal
     * priorities and throws NoSuchElementException when no provider is registered, so initialising
     * this object fails.
     */
    internal val currentProductProvider =
        ServiceLoader.load(LicensedProductProvider::class.java)
            .maxBy { it.priority }

    internal val currentProduct: LicensedProduct = currentProductProvider.product

    /**
     * Labels from the system property and the environment variable are merged into one set, so a
     * label given in both is kept once; the copy-on-write set lets appendLabels add while utilize
     * reads.
     */
    internal val globalLabels: MutableSet<String> = CopyOnWriteArraySet(setOfNotNull(
        *System.getProperty("ralraro.telemetry.extra.labels").splitToTrimmedNonBlankArray(),
        *System.getenv("RALRARO_TELEMETRY_EXTRA_LABELS").splitToTrimmedNonBlankArray()
    ))

    val logger: Logger = RalraroLogger.getLogger(javaClass)

    /**
     * Entries live for 300000 ms, which is five minutes.
     */
    private val licenseCache = ExpiringCache<CacheKey, LicenseWithProvider>(Duration.standardMinutes(5).millis)

    /**
     * The shipper is built on the first tracked use and captures whatever currentExecutor holds at
     * that moment, so a later setCurrentExecutorIfNotSet no longer reaches it.
     */
    private val trackerLazy: Lazy<UtilizationShipper> = lazy { createTracker() }
    private fun getTracker(): UtilizationShipper = trackerLazy.value

    private val utilizationListeners = CopyOnWriteArrayList<LicenseUtilizationListener>()

    /**
     * Because only the "unknown" marker is replaced, a configured environment variable or property
     * always wins over this call.
     */
    fun setCurrentExecutorIfNotSet(executor: Executor) {
        if (currentExecutor == defaultExecutor) {
            currentExecutor = executor.id
        }
    }

    fun appendLabels(vararg toAppend: String?) {
        // Nulls are dropped, and repeated labels collapse in the set.
        this.globalLabels.addAll(toAppend.filterNotNull())
    }

    fun registerUtilizationListener(listener: LicenseUtilizationListener) {
        synchronized(this.utilizationListeners) {
            this.utilizationListeners.add(listener)
        }
    }

    fun deregisterUtilizationListener(listener: LicenseUtilizationListener) {
        synchronized(this.utilizationListeners) {
            this.utilizationListeners.remove(listener)
        }
    }

    /**
     * Throws LicenseException when the license does not cover the product's type. The license is
     * charged before tracking, so a failing utilize records nothing. Call-site labels are merged
     * with the global labels into a new set on each call.
     */
    fun utilize(
        product: LicensedProduct,
        feature: RalraroFeature,
        protocol: List<RalraroProtocol> = emptyList(),
        labels: Set<String> = emptySet(),
        context: UUID? = null
    ) {
        val currentLicense = license()
        if (currentLicense.compatibleWith(product.productType)) {
            currentLicense.utilize(product)
            trackFeatureUsage(currentLicense, feature, labels + globalLabels, product, protocol, context)
        } else {
            throw LicenseException("This is a commercial feature and your license does not cover commercial. Please visit the https://vendor.example/pricing/ page to see the available plans and upgrade.")
        }
    }

    fun license(): LicenseV1 {
        return license(LicenseConfig.instance.insightsServerUrl)
    }

    fun license(licenseServerUrl: Url): LicenseV1 {
        return licenseWithLocation(licenseServerUrl).license
    }

    /**
     * On a cache hit the stored pair is returned; otherwise refreshLicense builds a new one under
     * the same key.
     */
    fun licenseWithLocation(
        licenseServerUrl: Url = LicenseConfig.instance.insightsServerUrl
    ): LicenseWithProvider {
        val publicKey = PublicKeyProvider.getPublicKey()
        val cacheKey = CacheKey(
            publicKey = publicKey,
            licenseServerUrl = licenseServerUrl,
            productType = currentProduct.productType
        )
        // The entry read here is the license about to be replaced; refreshLicense needs it to
        // detach listeners and to copy the remaining limit.
        val existingEntry = licenseCache.get(cacheKey)
        val existingLicense = existingEntry?.license

        return licenseCache.getOrCompute(cacheKey) {
            refreshLicense(existingLicense, licenseServerUrl, publicKey)
        }
    }

    private fun refreshLicense(
        existingLicense: LicenseV1?,
        url: Url,
        publicKey: PublicKey
    ): LicenseWithProvider {
        // Detaching listeners from the old license keeps a replaced instance from notifying them
        // once the new one is in use.
        existingLicense?.clearUtilizationListeners()

        val licenseWithProvider = loadOrFetchLicense(url, publicKey, currentProduct.productType)
        val newLicense = licenseWithProvider.license
        // The new license gets the listeners registered at this moment. The old remaining limit is
        // then copied over: if the old license had 7 uses left, the new one starts at 7 rather
        // than at its own full limit.
        newLicense.addUtilizationListeners(utilizationListeners)
        // carry the remaining limit over from the license being replaced
        existingLicense?.let { newLicense.remainingLimit.set(it.remainingLimit.get()) }
        return licenseWithProvider
    }

    internal fun trackFeatureUsage(
        license: LicenseV1,
        feature: RalraroFeature,
        labels: Set<String>,
        product: LicensedProduct,
        protocol: List<RalraroProtocol>,
        context: UUID?
    ) {
        // Only LicenseV3 instances are tracked; other license versions return here without
        // creating the shipper.
        if (license !is LicenseV3) return

        getTracker().record(license, feature, labels, product, protocol, context)
    }

    internal fun loadOrFetchLicense(
        licenseServerUrl: Url,
        publicKey: PublicKey,
        productType: ProductType
    ): LicenseWithProvider {
        // Each refresh builds a fresh remote provider; nothing is reused between refreshes except
        // what the cache holds.
        val licenseProvider: LicenseProvider = RemoteLicenseProvider(
            publicKey,
            LicenseLoaderContext(
                licenseServerURL = licenseServerUrl,
                now = DateTime.now(),
            ),
            productType = productType
        )

        val licence = licenseProvider.load(publicKey, LicenseLoaderContext(
            licenseServerURL = licenseServerUrl,
            now = DateTime.now(),
        ))

        val loadedLicenseWithProvider = licence?.let { LicenseWithProvider(it, licenseProvider) }

        // A null result from load ends in LicenseNotFoundException after a warning, so callers of
        // license() see that exception rather than a null license.
        if (loadedLicenseWithProvider != null) {
            logger.info("Using license provider: ${loadedLicenseWithProvider.provider.javaClass} - ${loadedLicenseWithProvider.provider.describe()}")
            return loadedLicenseWithProvider
        } else {
            logger.warn("No license provider found. Using Acme without a license is not recommended. Please visit the https://vendor.example/pricing/ page to see the available plans and upgrade..")
            throw LicenseNotFoundException("Acme could not find a valid license. Please visit the https://vendor.example/pricing/ page to see the available plans and upgrade.")
        }
    }

    private fun createTracker(): UtilizationShipper {
        return UtilizationShipper(currentProductProvider, currentExecutor)
    }

    /**
     * Data-class equality means a different server URL, product type or public key each gets its
     * own cache entry.
     */
    private data class CacheKey(
        val publicKey: PublicKey,
        val licenseServerUrl: Url?,
        val productType: ProductType
    )

    /**
     * Keeps the provider beside the license so that callers and the log line can tell where the
     * license came from.
     */
    data class LicenseWithProvider(val license: LicenseV1, val provider: LicenseProvider)
}
