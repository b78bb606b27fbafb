/*
 * Keeps usage counts in memory and periodically posts them in bulk to each license's insights
 * server. recordUsage increments counters nested by license, label set and
 * product/feature/protocol key. A single daemon scheduler thread runs shipAll at a fixed rate;
 * shipAll snapshots the positive counts, posts them through postUsage and then subtracts exactly
 * what was sent. A failed post subtracts nothing, so those counts are sent again on a later run.
 * close, called directly or from a JVM shutdown hook, stops the scheduler and does one final
 * shipAll.
 */
package io.ralraro.license.core.status

import io.ralraro.commons.logging.RalraroLogger
import io.ralraro.license.core.LicensedProduct
import io.ralraro.license.core.RalraroFeature
import io.ralraro.license.core.RalraroProtocol
import io.ralraro.license.core.dto.BulkUsageRequest
import io.ralraro.license.core.dto.Labels
import io.ralraro.license.core.dto.Usage
import io.ralraro.license.core.dto.UsageMetadata
import io.ralraro.license.core.json.ObjectMapperHolder
import io.ralraro.license.core.providers.LicensedProductProvider
import io.ralraro.license.core.support.ProductFeatureProtocolContextKey
import io.ralraro.license.core.util.LicenseConfig
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.net.HttpURLConnection
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * executor is sent as environmentId in the metadata of every upload.
 */
class UtilizationShipper(
    private val currentProductProvider: LicensedProductProvider,
    val executor: String
): AutoCloseable {
    /**
     * Created once per shipper and sent as instanceId in every upload.
     */
    internal val instanceId: UUID = UUID.randomUUID()
    internal val logger = RalraroLogger.getLogger(javaClass)

    /**
     * The nesting is license, then label set, then key, then count. Counts rise only in
     * recordUsage and fall only in deductShipped. A key's counter is removed when shipping brings
     * it to zero, but emptied label and license maps stay in place.
     */
    private val usageCounts: ConcurrentHashMap<LicenseV3, ConcurrentHashMap<Labels, ConcurrentHashMap<ProductFeatureProtocolContextKey, AtomicInteger>>> = ConcurrentHashMap()
    /**
     * The thread is a daemon, so the scheduler alone does not keep the JVM running.
     */
    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor(::createDaemonThread)
    /**
     * Writes happen inside synchronized(this) in close; volatile makes each write visible to other
     * threads.
     */
    @Volatile
    private var closed: Boolean = false

    init {
        // scheduleAtFixedRate cancels all later runs once a run throws, so the task is
        // shipQuietly, which swallows every exception.
        scheduler.scheduleAtFixedRate(
            ::shipQuietly,
            LicenseConfig.instance.utilization.shipInitialDelaySeconds,
            LicenseConfig.instance.utilization.shipPeriodSeconds,
            TimeUnit.SECONDS
        )
        try {
            // addShutdownHook throws when the JVM is already shutting down; that is ignored so
            // construction still succeeds.
            Runtime.getRuntime().addShutdownHook(Thread(::closeOnShutdown))
        } catch (_: Exception) {
        }
    }

    /**
     * Holds the same lock as the decrement-and-remove step in deductShipped. Without it, an
     * increment could land on a counter that deductShipped has just removed, and that usage would
     * be lost.
     */
    @Synchronized
    fun recordUsage(license: LicenseV3, feature: RalraroFeature, labels: Set<String>, product: LicensedProduct, protocols: List<RalraroProtocol>, transactionId: UUID? = null ) {
        val licenseLabelMap: ConcurrentHashMap<Labels, ConcurrentHashMap<ProductFeatureProtocolContextKey, AtomicInteger>> = usageCounts.computeIfAbsent(license, ::newLicenseMap)
        val countsByKey: ConcurrentHashMap<ProductFeatureProtocolContextKey, AtomicInteger> = licenseLabelMap.computeIfAbsent(Labels(labels), ::newLabelsMap)
        // The feature name is lowercased, so features whose names differ only in case share a
        // counter. Each distinct transactionId, and null, gets its own counter.
        val key = ProductFeatureProtocolContextKey(product, feature.toString().lowercase(), protocols, transactionId)
        countsByKey.computeIfAbsent(key, ::newCounter).incrementAndGet()
    }

    /**
     * Iterates the live map without locking. deductShipped catches every exception, so one license
     * failing to ship does not stop the others.
     */
    fun shipAll() {
        usageCounts.forEach { (license: LicenseV3, bucket: ConcurrentHashMap<Labels, ConcurrentHashMap<ProductFeatureProtocolContextKey, AtomicInteger>>) ->
            val snapshot = snapshotNonZero(bucket)
            if (snapshot.isNotEmpty()) {
                deductShipped(license, snapshot)
            }
        }
    }

    // Subtracts only the shipped counts, so usage recorded while shipping is kept for the next run;
    // a counter that reaches zero is dropped, under the lock recordUsage takes.
    private fun deductShipped(license: LicenseV3, snapshot: Map<Labels, Map<ProductFeatureProtocolContextKey, Int>>) {
        // If postUsage throws, because of a non-202 status, an I/O error or a bad URL, the counts
        // stay in place. When shipping is disabled, postUsage returns normally, so the counts are
        // still deducted. For example, if 5 were shipped and 2 more were recorded meanwhile, the
        // live 7 drops to 2; with no new usage it drops to 0 and the key is removed.
        try {
            postUsage(license, snapshot)
            val bucket = usageCounts[license] ?: return
            snapshot.forEach { (shippedLabels: Labels, shippedLabelMap: Map<ProductFeatureProtocolContextKey, Int>) ->
                val liveLabelMap = bucket[shippedLabels] ?: return@forEach
                shippedLabelMap.forEach { (key: ProductFeatureProtocolContextKey, shipped: Int) ->
                    synchronized(this) { if (liveLabelMap[key]?.addAndGet(-shipped) == 0) liveLabelMap.remove(key) }
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Reads each counter separately, so the snapshot is not atomic across keys. Counters at zero
     * or below are skipped, and label sets with no positive counts are left out, so an empty
     * result means there is nothing to send.
     */
    private fun snapshotNonZero(bucket: Map<Labels, ConcurrentHashMap<ProductFeatureProtocolContextKey, AtomicInteger>>):
            Map<Labels, Map<ProductFeatureProtocolContextKey, Int>> {
        return bucket.mapNotNull { (labels: Labels, labelMap: ConcurrentHashMap<ProductFeatureProtocolContextKey, AtomicInteger>) ->
            val dataPoints = labelMap.mapNotNull { (key: ProductFeatureProtocolContextKey, count: AtomicInteger) ->
                count.get().takeIf { it > 0 }?.let { key to it }
            }.toMap()
            if (dataPoints.isEmpty()) return@mapNotNull null

            labels to dataPoints
        }.toMap()
    }

    private fun postUsage(license: LicenseV3, usageMap: Map<Labels, Map<ProductFeatureProtocolContextKey, Int>>) {
        // The also block returns from postUsage after logging, so nothing is serialized or sent.
        if (LicenseConfig.instance.utilization.shipDisabled) logger.debug("Shipping disabled, skipping utilization data ship for ${license.licensee}").also { return }
        val usages = Usage.fromUtilizationData(usageMap)
        // The Java version falls back from the runtime version to the VM version and then to
        // java.version, using the first property that is set.
        val body = ObjectMapperHolder.objectMapper.writeValueAsString(
            BulkUsageRequest(
                usages,
                UsageMetadata(
                    productName = currentProductProvider.product.productName,
                    productVersion = currentProductProvider.version,
                    instanceId = instanceId,
                    systemOsName = System.getProperty("os.name"),
                    systemOsVersion = System.getProperty("os.version"),
                    systemOsArch = System.getProperty("os.arch"),
                    javaVersion = System.getProperty("java.runtime.version")
                        ?: System.getProperty("java.vm.version")
                        ?: System.getProperty("java.version"),
                    javaVendor = System.getProperty("java.vendor") ?: System.getProperty("java.vm.vendor"),
                    environmentId = executor,
                )
            )
        )
        // Throws when resolution yields null, which deductShipped treats as a failed ship.
        val url = license.insightsServerURL
            .resolve("api/orgs/${license.organisationId}/consume/bulk")
            ?: throw IllegalStateException("Invalid utilization endpoint URL")

        val request = HttpSupport.requestBuilder(url)
            .header("Authorization", "License ${license.licenseId}")
            .header("Content-Type", "application/json")
            .post(body.toRequestBody("application/json".toMediaType()))
            .build()
            .also {
                // A logged copy carries a masked Authorization header so the license ID stays out
                // of the logs; the request actually sent keeps the real header.
                val redacted = it.newBuilder().header("Authorization", "<redacted>").build()
                logger.debug("Sending request: {}", redacted)
                logger.debug("Request headers: {}", redacted.headers)
                logger.debug("Request body: {}", body)
            }

        // use closes the response; the body can be read only once, so it is stored in responseText
        // for logging and the error message.
        HttpSupport.client().newCall(request).execute().use { response: Response ->
            val responseText = response.body?.string().orEmpty()
            logger.debug("Response code: {}", response.code)
            logger.debug("Response headers: {}", response.headers)
            logger.debug("Response body: {}", responseText.ifBlank { "(empty)" })

            // Only 202 counts as success. Any other code, including 200, throws, so deductShipped
            // keeps the counts.
            if (response.code != HttpURLConnection.HTTP_ACCEPTED) {
                logger.error("Failed to ship utilization data: ${response.code} - $responseText")
                throw RuntimeException("Failed to ship utilization data: ${response.code} - $responseText")
            }
            logger.info("Successfully shipped utilization data for ${license.licensee}")
        }
    }

    override fun close() {
        // Lets close run only once; a second call, for example from the shutdown hook after an
        // explicit close, returns at once.
        synchronized(this) {
            if (closed) return
            closed = true
        }
        logger.trace("Shutting down...")
        scheduler.shutdown()
        try {
            // Waits up to 5 seconds for a run in progress to finish before the final ship, then
            // interrupts it.
            if (!scheduler.awaitTermination(5, TimeUnit.SECONDS)) {
                scheduler.shutdownNow()
            }
        } catch (_: InterruptedException) {
            scheduler.shutdownNow()
            Thread.currentThread().interrupt()
        }
        // Runs on the calling thread after the scheduler has stopped.
        shipAll()
    }

    private fun createDaemonThread(runnable: Runnable): Thread = Thread(runnable).apply { isDaemon = true }
    private fun shipQuietly() {
        try {
            shipAll()
        } catch (_: Exception) {
        }
    }

    /**
     * Passed to the shutdown hook so a JVM exit still flushes pending counts.
     */
    private fun closeOnShutdown() {
        close()
    }

    /**
     * Takes the key argument only to match the shape computeIfAbsent expects; the argument is
     * ignored.
     */
    private fun newLicenseMap(license: LicenseV3): ConcurrentHashMap<Labels, ConcurrentHashMap<ProductFeatureProtocolContextKey, AtomicInteger>> =
        ConcurrentHashMap()

    private fun newLabelsMap(labels: Labels): ConcurrentHashMap<ProductFeatureProtocolContextKey, AtomicInteger> =
        ConcurrentHashMap()

    private fun newCounter(key: ProductFeatureProtocolContextKey): AtomicInteger =
        AtomicInteger(0)
}
