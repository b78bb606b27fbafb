package io.ralraro.license.core.internal

import io.ralraro.license.core.LicenseExpiredException
import io.ralraro.license.core.LicenseNotYetValidException
import io.ralraro.license.core.LicenseRateLimitExceededException
import io.ralraro.license.core.LicenseType
import io.ralraro.license.core.LicensedProduct
import java.util.concurrent.atomic.AtomicInteger
import org.joda.time.DateTime
import org.joda.time.Duration
import org.slf4j.Logger
import org.slf4j.LoggerFactory

open class LicenseModel(
    /**
     * Name of the entity to whom this license is issued.
     *
     * @return non-null name of the individual or organization owning the license.
     */
    val licensee: String,

    /**
     * Start date/time from when this license is valid.
     *
     * @return non-null start date of the license.
     */
    val startDate: DateTime,

    /**
     * Duration for which the license is valid from startDate.
     *
     * @return non-null duration of the license.
     */
    val duration: Duration,

    /**
     * License category.
     *
     * @return non-null license type.
     */
    val licenseType: LicenseType,

    /**
     * Rate limit of the license.
     *
     * 0 or positive number means bounded usage. -1 means unlimited usage.
     *
     * @return rate limit value.
     */
    val rateLimit: Int
) {
    val logger: Logger = LoggerFactory.getLogger(javaClass)
    /**
     * Starts at rateLimit, so an unlimited license holds -1 here.
     */
    private val remainingLimit = AtomicInteger(rateLimit)

    /**
     * Remaining usage for bounded licenses.
     * For unlimited licenses, this value is not updated.
     *
     * @return remaining count for this license limit.
     */
    val remainingLimitValue: Int get() = remainingLimit.get()

    /**
     * Computed expiry date/time of the license.
     *
     * @return end date/time calculated as startDate + duration.
     */
    val endDate: DateTime get() = startDate.plus(duration)

    internal fun utilize(product: LicensedProduct) {
        // Dates are checked first, so an expired license throws for expiry and uses up no count.
        validateDates()

        // Returning here keeps the -1 counter untouched; otherwise the check below would reject
        // every use of an unlimited license.
        if (isUnlimitedLicense()) return

        // getAndDecrement returns the value before decrementing, so with rateLimit 3 the first
        // three calls see 3, 2 and 1 and pass, and the fourth sees 0 and throws. Rejected calls
        // still decrement, so the count goes below zero.
        if (remainingLimit.getAndDecrement() <= 0) {
            throw LicenseRateLimitExceededException(rateLimit, licenseType, product)
        }
    }

    fun exceedsLimit(cumulativeUsage: Int, product: LicensedProduct): Boolean {
        validateDates()

        if (isUnlimitedLicense()) return false

        // Usage equal to rateLimit passes, and anything above throws, so this returns false
        // whenever it returns.
        if (cumulativeUsage > rateLimit) {
            throw LicenseRateLimitExceededException(rateLimit, licenseType, product)
        }

        return false
    }

    override fun toString(): String {
        val formatter = LicenseUtil.dateTimeFormatter()
        val startDate = formatter.print(this.startDate)
        val endDate = formatter.print(this.endDate)
        val rateLimit = if (isUnlimitedLicense()) "Unlimited" else this.rateLimit.toString()

        return buildString {
            append("Licensed to: $licensee\n")
            append("Start date: $startDate\n")
            append("Expiry date: $endDate\n")
            append("License type: $licenseType\n")
            append("Rate limit: $rateLimit\n")
        }
    }

    fun isUnlimitedLicense(): Boolean {
        return rateLimit == LicenseUtil.UNLIMITED
    }

    fun validateDates(now: DateTime = DateTime.now()) {
        // Both bounds are inclusive: now equal to endDate is not expired, because isAfter is
        // strict.
        if (now.isBefore(startDate)) throw LicenseNotYetValidException(startDate)
        if (isExpired(now)) throw LicenseExpiredException(endDate)
    }

    fun isExpired(now: DateTime = DateTime.now()): Boolean = now.isAfter(endDate)

    fun isNotExpired(now: DateTime = DateTime.now()): Boolean = !isExpired(now)


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LicenseModel) return false

        if (rateLimit != other.rateLimit) return false
        if (licensee != other.licensee) return false
        if (startDate != other.startDate) return false
        if (duration != other.duration) return false
        if (licenseType != other.licenseType) return false
        // The live remaining count is part of equality and the hash, so both change each time
        // utilize consumes a use.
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
}
