/*
 * Keeps a server-issued V3 license in a LicenseStore backed by a file, and on each load chooses
 * between fetching, refreshing and reusing it. loadLicense hands off to loadV3License. When the
 * file exists but holds no record, it fetches a new license from the server. When the stored
 * license has expired, it refreshes synchronously. When the license was validated within maxAge,
 * it returns the cached copy. Otherwise it returns the cached copy while a daemon thread refreshes
 * it. A refresh asks the server for the license status through checkStatus, then rewrites,
 * replaces, deletes or keeps the record. loadV3License is synchronized, but the background refresh
 * runs after that lock is released and writes to the same store.
 */
package io.ralraro.license.core.providers.sources

import io.ralraro.license.core.LicenseLoadException
import io.ralraro.license.core.LicenseLoader
import io.ralraro.license.core.LicenseV1
import io.ralraro.license.core.LicenseV3
import io.ralraro.license.core.issuance.LicenseRequester
import io.ralraro.license.core.support.LicenseRecord
import io.ralraro.license.core.support.LicenseStatus
import io.ralraro.license.core.support.LicenseStore
import io.ralraro.license.core.support.checkStatus
import io.ralraro.license.core.providers.LicenseLoaderContext
import io.ralraro.license.core.providers.local.databaseFile

import java.io.File
import java.security.PublicKey
import java.util.concurrent.Executors

import org.joda.time.DateTime
import org.joda.time.Duration
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * maxAge is the longest time since the last validation for which the cached license is returned
 * without any refresh; it defaults to 24 hours.
 */
class DatabaseLicenseSource(
    private val file: File = databaseFile,
    val maxAge: Duration = Duration.standardHours(24)
) : LicenseProvider() {
    private val licenseStore = LicenseStore(file)

    /**
     * Reads the store on every call, so the text shows the current record status; when there is no
     * record, it separates a present file from an absent one.
     */
    override fun describe(): String? {
            val record = loadLicenseRecord()
            return if (record != null) {
                "File exists with license status ${record.status}: ${file.toURI()}"
            } else if (file.exists()) {
                "File exists but no license record found: ${file.toURI()}"
            } else {
                "File does not exist: ${file.toURI()}"
            }
        }

    /**
     * Reads the store again on every access and throws NullPointerException when there is no
     * record; it is reached only from loadV3License after a record has been found.
     */
    private val validationTime: DateTime
        get() = loadLicenseRecord()!!.lastValidated

    private fun loadLicenseRecord() = licenseStore.read()

    @Synchronized
    fun loadV3License(publicKey: PublicKey, context: LicenseLoaderContext?): LicenseV3? {
        // toBoolean gives true only for the text "true", ignoring case, so any other value leaves
        // V3 checking on.
        val v3Disabled = System.getProperty("ralraro.license.v3.disabled")
        if (v3Disabled != null && v3Disabled.toBoolean()) {
            logger.info("Ralraro V3 license checking is disabled via system property 'ralraro.license.v3.disabled'.")
            return null
        }

        // With no file, no context or no server URL, this source returns null and nothing is
        // fetched; a missing file is never created from here.
        if (!file.exists()) return null
        if (context == null) return null
        val licenseServerURL = context.licenseServerURL ?: return null
        val asOf = context.now
        // A file that exists but holds no record is the only case that requests a brand-new
        // license from the server.
        val existingRecord = loadLicenseRecord() ?: run {
            logger.info("No license file found, requesting new license from server: {}", licenseServerURL)
            return fetchLicenseFromServer(publicKey, context)
        }
        // Expiry is checked against context.now rather than the clock, and it takes precedence
        // over freshness, so an expired license is refreshed before it is returned.
        val currentLicenseIsExpired = LicenseLoader.load(existingRecord.license, publicKey).isExpired(asOf)
        if (currentLicenseIsExpired) {
            logger.info("License is expired, forcing synchronous refresh")
            return refreshLicense(existingRecord, publicKey, asOf)
        } else if (isRecentlyValidated(asOf)) {
            logger.info("License is fresh (validated {} ago), returning cached license.", timeSinceValidation(asOf).toPeriod())
            return LicenseLoader.load(existingRecord.license, publicKey) as? LicenseV3
        } else {
            logger.info("License needs refresh (validated {} ago), returning license while refreshing in background.", timeSinceValidation(asOf).toPeriod())
            refreshInBackground(existingRecord, publicKey, asOf)
            return LicenseLoader.load(existingRecord.license, publicKey) as? LicenseV3
        }
    }

    private fun isRecentlyValidated(asOf: DateTime): Boolean {
        // The boundary counts as fresh: exactly maxAge since validation still returns true.
        return timeSinceValidation(asOf) <= maxAge
    }

    private fun timeSinceValidation(asOf: DateTime) = Duration(validationTime, asOf)

    /**
     * Uses licenseServerURL with !!, so callers must pass a context that has a URL; maxAttempts
     * and intervalMilliSeconds are passed unchanged to fetchLicense, and null text from the
     * requester gives null.
     */
    fun fetchLicenseFromServer(publicKey: PublicKey, context: LicenseLoaderContext): LicenseV3? {
        val licenseServerURL = context.licenseServerURL!!
        val licenseText = LicenseRequester(licenseServerURL)
            .fetchLicense(context.maxAttempts, context.intervalMilliSeconds)

        if (licenseText != null) {
            logger.info("Successfully obtained new license from server, saving to DB.")
            return saveAndLoadLicense(licenseText, publicKey, LicenseStatus.Ok(), context.now)
        } else {
            logger.error("Failed to obtain license from server. Falling back to default classpath license.")
            return null
        }
    }

    /**
     * Parses the text before saving it, so text that is not a V3 license throws
     * LicenseLoadException and the store stays unchanged.
     */
    private fun saveAndLoadLicense(license: String, publicKey: PublicKey, status: LicenseStatus, asOf: DateTime): LicenseV3 {
        val loadedLicense = LicenseLoader.load(license, publicKey)
        val licenseV3 = loadedLicense as? LicenseV3 ?: throw LicenseLoadException("Expected a LicenseV3 but got ${loadedLicense.javaClass.name}")
        licenseStore.save(license, status, asOf)
        return licenseV3
    }

    /**
     * Turns the server status into a store action. Ok and OkWithWarning rewrite the same text with
     * the new status. Refreshed saves the replacement even when it is still expired. Revoked
     * deletes the store. Unknown leaves the record as it is and returns null.
     */
    private fun refreshLicense(existingRecord: LicenseRecord, publicKey: PublicKey, asOf: DateTime): LicenseV3? {
        val result = checkLicenseStatus(existingRecord.license, publicKey)
        when {
            result is LicenseStatus.Ok || result is LicenseStatus.OkWithWarning -> {
                logger.info("License status OK. Updating DB with current license text.")
                return saveAndLoadLicense(existingRecord.license, publicKey, result, asOf)
            }
            result is LicenseStatus.Refreshed -> {
                val loadedLicense = LicenseLoader.load(result.license, publicKey)
                val isExpired = loadedLicense.isExpired(asOf)
                if (isExpired) {
                    logger.error("Refreshed license is still expired, saving the license and moving on.")
                } else {
                    logger.info("Synchronous license check returned valid refreshed license. Updating DB with new license and returning it.")
                }
                return saveAndLoadLicense(result.license, publicKey, result, asOf)
            }
            result is LicenseStatus.Revoked -> {
                logger.warn("License revoked by server. Deleting license file.")
                licenseStore.delete()
                return null
            }
            result is LicenseStatus.Unknown -> {
                logger.warn("License status unknown from server. Will retry until grace period expires.")
                return null
            }
        }
        // Reached only by a LicenseStatus subtype that none of the branches above match.
        return null
    }

    /**
     * Each call creates its own single-thread executor, which shuts itself down after its one
     * task; the future is dropped, so failures appear only in the log.
     */
    private fun refreshInBackground(existingRecord: LicenseRecord, publicKey: PublicKey, asOf: DateTime) {
        logger.info("Checking license status with server in background thread.")
        // Daemon thread so a pending refresh never keeps the JVM alive
        val executor = Executors.newSingleThreadScheduledExecutor { runnable ->
            Thread(runnable).apply { isDaemon = true }
        }
        executor.submit {
            try {
                refreshLicense(existingRecord, publicKey, asOf)
            } catch (e: Exception) {
                logger.error("Error during async license refresh: ", e)
            } finally {
                executor.shutdown()
            }
        }
    }

    /**
     * Any exception from parsing or from the status check becomes Unknown, so refreshLicense gets
     * a status from here rather than an exception.
     */
    private fun checkLicenseStatus(licenseText: String, publicKey: PublicKey): LicenseStatus {
        try {
            val loaded = LicenseLoader.load(licenseText, publicKey)
            return if (loaded is LicenseV3) {
                logger.info("Validating license with server using LicenseV3.")
                loaded.checkStatus()
            } else {
                logger.error("Loaded license is not a LicenseV3 instance.")
                LicenseStatus.Unknown("License is not a LicenseV3 instance.")
            }
        } catch (e: Exception) {
            logger.error("Error parsing license or checking status: {}", e.message)
            return LicenseStatus.Unknown("Error parsing license or checking status: ${e.message}")
        }
    }

    /**
     * Returns whatever loadV3License gives, as a LicenseV1.
     */
    override fun loadLicense(publicKey: PublicKey, context: LicenseLoaderContext?): LicenseV1? {
        return loadV3License(publicKey, context)
    }

    /**
     * Raw stored text, read from the store again on each access; null when there is no record.
     */
    override val licenseText: String?
        get() = loadLicenseRecord()?.license

    override val location: String
        get() = file.absolutePath
}
