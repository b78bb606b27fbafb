/*
 * Finds the active license through ServiceLoader-discovered LicenseProvider implementations and
 * records feature use against it. utilize calls license, which looks in a per-key cache and, when
 * the entry is missing or stale, calls findLicense to ask providers in priority order. The cache
 * and the utilization tracker are shared process-wide state of this singleton. The string
 * overloads only convert the URL and delegate.
 */
package io.ralraro.license.core.providers

import io.ktor.http.Url
import io.ralraro.license.core.LicenseV1
import io.ralraro.license.core.LicenseV3
import io.ralraro.license.core.LicensedProduct
import io.ralraro.license.core.RalraroPublicKey
import io.ralraro.license.core.UtilizationTracker
import java.net.URL
import java.security.PublicKey
import java.util.ServiceLoader
import java.util.concurrent.ConcurrentHashMap
import org.joda.time.DateTime
import org.joda.time.Duration
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object LicenseResolver {

    val logger: Logger = LoggerFactory.getLogger(LicenseResolver::class.java)

    // Highest priority first
    val providersInPriority: List<LicenseProvider> = ServiceLoader.load(LicenseProvider::class.java)
        .sortedByDescending { it.priority }

    internal data class CacheKey(val publicKey: PublicKey, val licenseServerUrl: URL?)
    internal data class CacheValue(val license: LicenseV1, val timestamp: DateTime)

    internal val cacheTtl: Duration = Duration.standardMinutes(5)
    /**
     * Keyed by public key and server URL, so each pair keeps its own license and timestamp.
     */
    private val cache = ConcurrentHashMap<CacheKey, CacheValue>()
    private val utilizationTracker = UtilizationTracker()

    init {
        /**
         * Throwing here makes the object's initialization fail, so the first access surfaces as an
         * ExceptionInInitializerError.
         */
        if (providersInPriority.isEmpty()) {
            throw IllegalStateException("No license providers found. Please ensure that at least one implementation of LicenseProvider is available.")
        }

        for (provider in providersInPriority) {
            logger.info("Found license provider ${provider.javaClass} (priority ${provider.priority}): ${provider.getDescribe()}")
        }
    }

    fun utilize(
        publicKey: PublicKey = RalraroPublicKey.value,
        licenseServerUrl: String? = null,
        product: LicensedProduct,
        feature: Enum<*>,
        labels: Set<String> = emptySet()
    ) {
        // A malformed string makes the URL constructor throw MalformedURLException before any
        // lookup.
        utilize(publicKey, licenseServerUrl?.let { URL(it) }, product, feature, labels)
    }

    fun utilize(
        publicKey: PublicKey = RalraroPublicKey.value,
        licenseServerUrl: URL? = null,
        product: LicensedProduct,
        feature: Enum<*>,
        labels: Set<String> = emptySet()
    ) {
        val license = license(publicKey, licenseServerUrl).also {
            it.utilize(product)
        }
        // Only LicenseV3 licenses are passed to the tracker; other license versions stop after
        // their own utilize check.
        if (license is LicenseV3) {
            utilizationTracker.recordUtilization(license, feature, labels)
        }
    }

    fun license(
        publicKey: PublicKey = RalraroPublicKey.value,
        licenseServerUrl: String?,
    ) : LicenseV1 {
        return license(publicKey, licenseServerUrl?.let { URL(it) })
    }

    fun license(
        publicKey: PublicKey = RalraroPublicKey.value,
        licenseServerUrl: URL? = URL("https://insights.vendor.example")
    ): LicenseV1 {
        val currentTimestamp = DateTime.now()
        val cacheKey = CacheKey(publicKey, licenseServerUrl)
        // compute runs atomically per key, so concurrent callers with the same key share a single
        // provider lookup. An entry is reloaded once its time plus five minutes is no longer after
        // now: stored at minute 0, it is reused at minute 4 and reloaded at minute 5 exactly. If
        // findLicense throws, the exception propagates and the previous entry stays.
        val cachedValue = cache.compute(cacheKey) { _, existingData ->
            if (existingData == null || !existingData.timestamp.plus(cacheTtl).isAfter(currentTimestamp)) {
                CacheValue(findLicense(licenseServerUrl, publicKey), currentTimestamp)
            } else {
                existingData
            }
        }

        logger.trace("Returning cached license for key: {}", cacheKey)
        // The compute lambda always returns a value, so the result is never null here.
        return cachedValue!!.license
    }

    internal fun findLicense(
        url: URL?,
        publicKey: PublicKey
    ): LicenseV1 {
        val currentTimestamp = DateTime.now()
        val context = LicenseLoaderContext(
            licenseServerURL = url?.let { Url(it.toString()) },
            now = currentTimestamp
        )
        // Providers are tried from highest priority down; the first whose license call returns
        // non-null wins.
        val licenseProvider = providersInPriority.find { it.license(publicKey, context) != null }

        if (licenseProvider != null) {
            logger.info("Using license provider: ${licenseProvider.javaClass} - ${licenseProvider.getDescribe()}")
        } else {
            logger.warn("No license provider found. Using Acme without a license is not recommended. Please visit the https://vendor.example/pricing/ page to see the available plans and upgrade..")
        }

        // The chosen provider is asked again for the license returned to the caller.
        return licenseProvider?.license(publicKey, context) ?: throw IllegalStateException("No license provider found")
    }
}
