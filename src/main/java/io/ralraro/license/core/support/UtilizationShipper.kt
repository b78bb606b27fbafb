/*
 * Counts feature usage in memory per license, label set and product-feature key, and posts the
 * positive counts to each license's insights server on a fixed schedule and once more when closed.
 * record bumps a counter under the instance lock. A single daemon scheduler thread calls flushAll,
 * which snapshots the counters above zero, sends one bulk JSON request per license, and subtracts
 * the sent amounts once ship returns without throwing. Counts recorded after the snapshot stay for
 * the next flush, and a failed ship leaves every count in place to be retried.
 */
package io.ralraro.license.core.support

import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.appendPathSegments
import io.ktor.http.contentType
import io.ktor.http.takeFrom
import io.ralraro.commons.logging.RalraroLogger
import io.ralraro.license.core.LicenseV3
import io.ralraro.license.core.LicensedProduct
import io.ralraro.license.core.RalraroFeature
import io.ralraro.license.core.RalraroProtocol
import io.ralraro.license.core.dto.BulkUsageRequest
import io.ralraro.license.core.dto.Labels
import io.ralraro.license.core.dto.Usage
import io.ralraro.license.core.dto.UsageMetadata
import io.ralraro.license.core.issuance.JsonSupport
import io.ralraro.license.core.providers.LicensedProductProvider
import io.ralraro.license.core.util.LicenseConfig
import kotlinx.coroutines.runBlocking
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class UtilizationShipper(
    private val currentProductProvider: LicensedProductProvider,
    val executor: String
) : AutoCloseable {
    /**
     * Random on each construction and sent in the metadata of every request, so each shipper
     * instance reports under its own id.
     */
    val instanceId: UUID = UUID.randomUUID()

    val logger: RalraroLogger = RalraroLogger.getLogger(javaClass)
    /**
     * The nesting is license, then label set, then product-feature key, then counter. Concurrent
     * maps let flushAll iterate while record adds entries.
     */
    private val usageByLicense: MutableMap<LicenseV3, MutableMap<Labels, MutableMap<ProductFeatureKey, AtomicInteger>>> = ConcurrentHashMap()
    /**
     * One thread means scheduled flushes never overlap, and the daemon flag keeps this thread from
     * holding the JVM open.
     */
    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor(::newDaemonThread)
    @Volatile private var closed: Boolean = false

    init {
        // Delay and period are read from config once, here. A scheduleAtFixedRate task that throws
        // gets no further runs, so the task is flushQuietly, which swallows everything.
        scheduler.scheduleAtFixedRate(
            { flushQuietly() },
            LicenseConfig.instance.utilization.shipInitialDelaySeconds,
            LicenseConfig.instance.utilization.shipPeriodSeconds,
            TimeUnit.SECONDS
        )
        try {
            // Registration throws if the JVM is already shutting down, and that case is ignored.
            Runtime.getRuntime().addShutdownHook(Thread { close() })
        } catch (_: Exception) {
            // Ignored
        }
    }

    @Synchronized
    fun record(
        license: LicenseV3,
        feature: RalraroFeature,
        labels: Set<String>,
        product: LicensedProduct,
        protocols: List<RalraroProtocol>,
        uuid: UUID? = null
    ) {
        // The lock covers the lookups and the increment, so a counter cannot be removed between
        // being found and being bumped. The feature is lowercased and uuid defaults to null. For
        // example, two calls with the same arguments leave that counter at 2.
        usageByLicense
            .computeIfAbsent(license) { ConcurrentHashMap() }
            .computeIfAbsent(Labels(labels)) { ConcurrentHashMap() }
            .computeIfAbsent(ProductFeatureKey(product, feature.toString().lowercase(), protocols, uuid)) { AtomicInteger(0) }
            .incrementAndGet()
    }

    fun flushAll() {
        // Not synchronized, so record may run during the loop. Each license is shipped and
        // reconciled on its own, so one failure does not block the others.
        usageByLicense.forEach { (license, byLabels) ->
            val snapshot: Map<Labels, Map<ProductFeatureKey, Int>> = snapshotPositive(byLabels)
            if (snapshot.isNotEmpty()) {
                shipAndReconcile(license, snapshot)
            }
        }
    }

    private fun shipAndReconcile(
        license: LicenseV3,
        map: Map<Labels, Map<ProductFeatureKey, Int>>
    ) {
        try {
            ship(license, map)
            val current: MutableMap<Labels, MutableMap<ProductFeatureKey, AtomicInteger>> = usageByLicense[license] ?: return
            // Subtraction keeps counts that arrived after the snapshot. For example, a snapshot of
            // 5 with 2 recorded since leaves 7, which drops to 2. A counter that lands exactly on
            // 0 is removed.
            map.forEach { (labels, counts) ->
                val live: MutableMap<ProductFeatureKey, AtomicInteger> = current[labels] ?: return@forEach
                // a counter that reaches zero is dropped, under the lock record takes
                counts.forEach { (key, amount) -> synchronized(this) { if (live[key]?.addAndGet(-amount) == 0) live.remove(key) } }
            }
        } catch (_: Exception) {
            // Leaving counts untouched so that the next tick (or the shutdown hook) will re-ship them.
        }
    }

    /**
     * Each counter is read once. Zero entries are skipped, and label groups with nothing positive
     * are left out, so a license with no activity sends no request.
     */
    private fun snapshotPositive(map: Map<Labels, Map<ProductFeatureKey, AtomicInteger>>): Map<Labels, Map<ProductFeatureKey, Int>> {
        val result = mutableMapOf<Labels, Map<ProductFeatureKey, Int>>()
        map.forEach { (labels, counts) ->
            val positive = counts.mapNotNull { (key, count) ->
                val value = count.get()
                if (value > 0) key to value else null
            }.toMap()

            if (positive.isNotEmpty()) result[labels] = positive
        }
        return result
    }

    private fun ship(license: LicenseV3, map: Map<Labels, Map<ProductFeatureKey, Int>>) {
        // Returning normally here still lets shipAndReconcile subtract the counts, so usage is
        // discarded rather than piling up while shipping is off.
        if (LicenseConfig.instance.utilization.shipDisabled) {
            logger.debug("Shipping disabled, skipping utilization data ship for ${license.licensee}")
            return
        }

        val usages = Usage.fromUtilizationData(map)
        val mapper = JsonSupport.objectMapper

        val productName = currentProductProvider.product.productName
        val version = currentProductProvider.version
        val osName: String = System.getProperty("os.name")
        val osVersion: String = System.getProperty("os.version")
        val osArch: String = System.getProperty("os.arch")
        // Tries each property in turn and uses the first that is not null.
        val runtimeVersion: String = System.getProperty("java.runtime.version") ?: System.getProperty("java.vm.version") ?: System.getProperty("java.version")
        val vendor: String = System.getProperty("java.vendor") ?: System.getProperty("java.vm.vendor")
        val body = mapper.writeValueAsString(
            BulkUsageRequest(
                usages,
                UsageMetadata(
                    productName,
                    version,
                    instanceId,
                    osName,
                    osVersion,
                    osArch,
                    runtimeVersion,
                    vendor,
                    executor
                )
            )
        )

        // Yields the server URL followed by /api/orgs/{organisationId}/consume/bulk.
        val url = URLBuilder(license.insightsServerURL).apply {
            appendPathSegments("api", "orgs", license.organisationId, "consume", "bulk")
        }.build()

        logger.debug("Sending request to: {}", url)
        logger.debug("Request body: {}", body)

        // Blocks the calling thread, whether the scheduler or the closer, until the whole response
        // body is read.
        val (statusCode, responseBody) = runBlocking {
            val response = getClient().request {
                method = HttpMethod.Post
                this.url.takeFrom(url)
                addUserAgentHeader(this)
                header("Authorization", "License ${license.licenseId}")
                contentType(ContentType.Application.Json)
                setBody(body)
            }

            response.status.value to response.bodyAsText()
        }

        logger.debug("Response code: {}", statusCode)
        logger.debug("Response body: {}", responseBody.ifBlank { "(empty)" })

        // Only 202 counts as success. Any other status, 200 included, throws so the caller keeps
        // the counts.
        if (statusCode == 202) {
            logger.info("Successfully shipped utilization data for ${license.licensee}")
        } else {
            logger.error("Failed to ship utilization data: $statusCode - $responseBody")
            throw RuntimeException("Failed to ship utilization data: $statusCode - $responseBody")
        }
    }

    override fun close() {
        // The flag is checked and set under the lock, so the shutdown hook and an explicit close
        // never both flush.
        synchronized(this) {
            if (closed) return
            closed = true
        }
        logger.trace("Shutting down...")
        scheduler.shutdown()
        try {
            // Waits up to 5 seconds for a running scheduled flush, so the final flush normally
            // does not run alongside it.
            if (!scheduler.awaitTermination(5, TimeUnit.SECONDS)) {
                scheduler.shutdownNow()
            }
        } catch (_: InterruptedException) {
            scheduler.shutdownNow()
            Thread.currentThread().interrupt()
        }

        // Runs on the closing thread. Ship failures are caught per license inside
        // shipAndReconcile.
        flushAll()
    }

    private fun flushQuietly() {
        try {
            flushAll()
        } catch (_: Exception) {
        }
    }

    companion object {
        private fun newDaemonThread(runnable: Runnable): Thread {
            return Thread(runnable).apply { isDaemon = true }
        }
    }
}
