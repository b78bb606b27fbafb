/*
 * Counts feature uses per license, per label set and per lowercased feature name in nested
 * concurrent maps, then posts the non-zero counts to each license's insights server as one bulk
 * request per license. recordUtilization only increments counters. shipAll reads a snapshot, sends
 * it through shipBatch, and on success subtracts exactly what was sent. A daemon scheduler calls
 * shipAll periodically, and a shutdown hook calls shutdownAndFlush to stop the scheduler and ship
 * what remains. A failed upload leaves its counters untouched, so the same counts are sent again
 * later.
 */
package io.ralraro.license.core

import io.ralraro.license.core.utils.HttpClientProvider
import io.ralraro.license.core.utils.json.ObjectMapperProvider
import io.ralraro.license.core.dto.Labels
import io.ralraro.license.core.dto.Usage
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.net.URI
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Tracks feature utilization(consumption events) locally and ships them to the Ralraro Insights server.
 *  - Consumption events are maintained per license.
 *  - Features are stored as lowercase strings.
 *  - A scheduled executor ships aggregated counters every 15 seconds and resets
 *    after a successful bulk upload.
 *  - Shutdown hook ensures remaining counters are flushed before JVM exits.
 */
class UtilizationTracker {
    val logger: Logger = LoggerFactory.getLogger(this::class.java)
    /**
     * There are three levels: license, then Labels built from the caller's label set, then feature
     * name to counter. Concurrent maps and atomic counters let recording threads and the shipping
     * thread share this without extra locking.
     */
    private val usageByLicense: MutableMap<LicenseV3, ConcurrentHashMap<Labels, ConcurrentHashMap<String, AtomicInteger>>> = ConcurrentHashMap()
    /**
     * The thread is a daemon so the scheduler never keeps the JVM alive; the final flush is left
     * to the shutdown hook.
     */
    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { r: Runnable -> Thread(r).apply { isDaemon = true } }

    /**
     * Checked and set under the lock in shutdownAndFlush, so the flush runs at most once even if
     * called again after the hook.
     */
    @Volatile
    private var stopped = false

    init {
        // The first run is 15 seconds after construction, then every 15 seconds.
        scheduler.scheduleAtFixedRate(
            {
                // The catch is needed because a fixed-rate task that throws is never run again, so
                // one bad run would end all later uploads.
                try {
                    shipAll()
                } catch (e: Exception) {
                    // failed uploads are retried on the next scheduled run
                }
            },
            15,
            15,
            TimeUnit.SECONDS
        )

        Runtime.getRuntime().addShutdownHook(
            Thread { shutdownAndFlush() }
        )
    }

    fun recordUtilization(
        license: LicenseV3,
        feature: Enum<*>,
        labels: Set<String>
    ) {
        val labelsMap = usageByLicense.computeIfAbsent(license) { ConcurrentHashMap() }
        val featuresMapForLabels = labelsMap.computeIfAbsent(Labels(labels)) { ConcurrentHashMap() }
        // computeIfAbsent creates each level atomically, so two threads recording the same new
        // feature share one counter instead of one replacing the other.
        val featureCount = featuresMapForLabels.computeIfAbsent(feature.toString().lowercase()) { AtomicInteger(0) }
        featureCount.incrementAndGet()
    }

    fun shipAll() {
        // Counters are copied into plain maps, dropping zero counts and emptied label sets, so a
        // license with nothing new sends no request.
        usageByLicense.forEach { (license, labels) ->
            val bulkUsageData =
                labels.mapValues { (_, value) ->
                    value.mapValues { (_, value) ->
                        value.get()
                    }.filterValues { it > 0 }
                }.filter { it.value.isNotEmpty() }

            if (bulkUsageData.isNotEmpty()) {
                try {
                    shipBatch(license, bulkUsageData)
                    // If the license entry is gone, this moves on to the next license.
                    val currentLabelsMap = usageByLicense[license] ?: return@forEach
                    bulkUsageData.forEach { (labels, usageData) ->
                        val labelsFeatureMap = currentLabelsMap[labels] ?: return@forEach
                        // Subtracting the shipped amount rather than zeroing keeps uses recorded
                        // during the upload: a counter at 5 is shipped, rises to 7 meanwhile, and
                        // is left at 2.
                        usageData.forEach { (feature, shippedCount) ->
                            labelsFeatureMap[feature]?.addAndGet(-shippedCount)
                        }
                    }
                } catch (e: Exception) {
                   // do nothing, will be retried next time
                }
            }
        }
    }

    fun shutdownAndFlush() {
        // Only the first caller gets past this check-and-set.
        synchronized(this) {
            if (stopped) {
                return
            }
            stopped = true
        }
        // Stops new runs and waits up to 5 seconds for a running shipAll, so the final shipAll
        // normally does not send the same counts alongside it.
        scheduler.shutdown()
        try { 
            if(!scheduler.awaitTermination(5, TimeUnit.SECONDS)) {
                scheduler.shutdownNow()
            }
        }
        catch (e: InterruptedException) {
            scheduler.shutdownNow()
            // Restores the interrupt flag; the final flush below still runs.
            Thread.currentThread().interrupt()
        }
        shipAll()
    }

    private fun shipBatch(license: LicenseV3, bulkUsageData: Map<Labels, Map<String, Int>>) {
        val requestBody = Usage.fromUtilizationData(license.licensee, bulkUsageData)
        val objectMapper = ObjectMapperProvider.objectMapper()
        val requestBodyString = objectMapper.writeValueAsString(requestBody)
        // The endpoint is built from the license's server URL and organisation id.
        val url = "${license.insightsServerURL}/api/orgs/${license.organisationId}/consume/bulk"
        val request =
            HttpRequest.newBuilder()
                .uri(URI(url))
                .header("Content-Type", "application/json")
                .timeout(Duration.ofSeconds(5))
                .POST(HttpRequest.BodyPublishers.ofString(requestBodyString))
                .build()

        // With the 5-second request timeout, a timeout throws from send and is handled like a
        // failed status.
        val response = HttpClientProvider.client().send(request, HttpResponse.BodyHandlers.ofString())
        // Anything but 202 throws, and shipAll catches it before subtracting, so the batch stays
        // counted for a later run.
        if (response.statusCode() != 202) {
            logger.error("Failed to ship utilization data: ${response.statusCode()} - ${response.body()}")
            throw RuntimeException("Failed to ship utilization data: ${response.statusCode()} - ${response.body()}")
        }

        logger.info("Successfully shipped utilization data for ${license.licensee}")
    }
}
