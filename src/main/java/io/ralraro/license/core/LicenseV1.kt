/*
 * Holds a license's terms and enforces them at run time: startDate plus duration give the validity
 * window, and an atomic counter seeded from rateLimit drops by one per utilize call unless the
 * rate is the unlimited sentinel. Each utilize checks the dates, then the counter, and notifies
 * registered listeners even when a check throws. blowUpIfLimitWillBeBreached checks a
 * caller-supplied usage total instead and leaves the counter alone.
 */
package io.ralraro.license.core

import io.ralraro.commons.logging.RalraroLogger
import io.ralraro.license.core.support.UNLIMITED_RATE
import io.ralraro.license.core.support.dateTimeFormatter
import org.joda.time.DateTime
import org.joda.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

open class LicenseV1(
    val licensee: String,
    val startDate: DateTime,
    val duration: Duration,
    val licenseType: LicenseType,
    val rateLimit: Int
) {
    val logger: RalraroLogger = RalraroLogger.getLogger(this::class.java)
    /**
     * Holds the uses left. For an unlimited license it stays at the sentinel, because utilizeOnce
     * returns before decrementing. It is also part of equals and hashCode, so a license's equality
     * and hash change as it is used.
     */
    internal val remainingLimit = AtomicInteger(rateLimit)

    val remainingLimitValue: Int
        get() = remainingLimit.get()

    /**
     * Copy-on-write, so notification iterates a snapshot and listeners may register or clear
     * during it without a concurrent modification error.
     */
    private val utilizationListeners = CopyOnWriteArrayList<LicenseUtilizationListener>()

    fun registerUtilizationListener(listener: LicenseUtilizationListener) {
        // addIfAbsent compares by equals, so registering the same listener twice keeps one entry
        // and it is notified once.
        utilizationListeners.addIfAbsent(listener)
    }

    fun addUtilizationListeners(listeners: Collection<LicenseUtilizationListener>) {
        listeners.forEach { registerUtilizationListener(it) }
    }

    fun clearUtilizationListeners() {
        utilizationListeners.clear()
    }

    fun notifyUtilizationListenersFromResolver() {
        for (listener in utilizationListeners) {
            try {
                listener.onAfterUtilize(this)
            } catch (ex: Exception) {
                logger.warn("Utilization listener threw an exception. Ignoring.", ex)
            }
        }
    }

    val endDate: DateTime get() = startDate.plus(duration)

    val isOSS: Boolean
        get() = licenseType == LicenseType.OSS

    val isTrialOrCommercial: Boolean
        get() = !isOSS

    open val isUnlimitedLicense
        get() = rateLimit == UNLIMITED_RATE

    /**
     * Boundaries are inclusive: a now equal to startDate or to endDate passes, since isBefore and
     * isAfter are strict.
     */
    fun validateDates(now: DateTime = DateTime.now()) {
        when {
            now.isBefore(startDate) -> throw LicenseNotYetValidException(startDate)
            isExpired(now) -> throw LicenseExpiredException(endDate)
        }
    }

    fun isExpired(now: DateTime = DateTime.now()): Boolean = now.isAfter(endDate)

    fun isNotExpired(now: DateTime = DateTime.now()): Boolean = !isExpired(now)

    fun utilize(productToUtilize: LicensedProduct) {
        try {
            utilizeOnce(productToUtilize)
        } finally {
            notifyUtilizationListenersFromResolver()
        }
    }

    private fun utilizeOnce(productToUtilize: LicensedProduct) {
        validateDates()

        if (isUnlimitedLicense) {
            logger.trace(
                "Utilizing license for product {}. Remaining limit after utilization: {}",
                productToUtilize,
                remainingRateLimitToString(),
            )
            return
        }

        // getAndDecrement yields the count before this use. With rateLimit 2, the first two calls
        // see 2 and 1 and pass, and the third sees 0 and throws. The counter still drops to -1 and
        // keeps falling on later failed calls.
        val remainingLimitAfterUtilization = remainingLimit.getAndDecrement()

        logger.trace(
            "Utilizing license for product {}. Remaining limit after utilization: {}",
            productToUtilize,
            remainingRateLimitToString(),
        )

        if (remainingLimitAfterUtilization <= 0) {
            throw LicenseRateLimitExceededException(rateLimit, licenseType, productToUtilize)
        }
    }

    fun remainingRateLimitToString(): String {
        return if (rateLimit == UNLIMITED_RATE) "unlimited"
        else remainingLimitValue.toString()
    }

    fun blowUpIfLimitWillBeBreached(cumulativeUsage: Int, product: LicensedProduct) {
        validateDates()

        if (isUnlimitedLicense) {
            return
        }

        // Compares the caller's total with the full rateLimit, not remainingLimit: with rateLimit
        // 10, a total of 10 passes and 11 throws.
        if (cumulativeUsage > rateLimit) {
            throw LicenseRateLimitExceededException(rateLimit, licenseType, product)
        }
    }

    override fun toString(): String {
        val formattedStartDate = dateTimeFormatter().print(startDate)
        val formattedEndDate = dateTimeFormatter().print(endDate)

        val formattedRateLimit = if (isUnlimitedLicense) "Unlimited" else "$rateLimit"

        val builder = StringBuilder()
        builder.append("Licensed to: $licensee\n")
        builder.append("Start date: $formattedStartDate\n")
        builder.append("Expiry date: $formattedEndDate\n")
        builder.append("License type: $licenseType\n")
        builder.append("Rate limit: $formattedRateLimit\n")

        return builder.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LicenseV1) return false

        if (rateLimit != other.rateLimit) return false
        if (licensee != other.licensee) return false
        if (startDate != other.startDate) return false
        if (duration != other.duration) return false
        if (licenseType != other.licenseType) return false
        if (remainingLimit.get() != other.remainingLimit.get()) return false

        return true
    }

    override fun hashCode(): Int {
        var result = rateLimit
        result = 31 * result + licensee.hashCode()
        result = 31 * result + startDate.hashCode()
        result = 31 * result + duration.hashCode()
        result = 31 * result + licenseType.hashCode()
        result = 31 * result + remainingLimit.get()
        return result
    }

    internal fun shouldLoadFor(productType: ProductType): Boolean {
        return when (licenseType) {
            LicenseType.OSS -> productType == ProductType.OPEN_SOURCE
            LicenseType.TRIAL -> productType == ProductType.COMMERCIAL
            LicenseType.ENTERPRISE -> true
        }
    }

    internal fun compatibleWith(currentProductType: ProductType): Boolean {
        // Returns false only for an OSS license on a COMMERCIAL product; every other pairing
        // passes.
        return !isOSS || currentProductType != ProductType.COMMERCIAL
    }
}
