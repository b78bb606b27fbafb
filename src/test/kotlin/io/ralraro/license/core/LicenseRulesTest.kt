/*
 * Checks the rules a license enforces: its validity window, the rate limit on repeated use, and
 * which user type makes a V3 license unlimited.
 */
package io.ralraro.license.core

import io.ktor.http.Url
import org.joda.time.DateTime
import org.joda.time.Duration
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertDoesNotThrow
import org.junit.jupiter.api.assertThrows
import java.util.UUID
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class LicenseRulesTest {
    private val startDate = DateTime(2026, 1, 1, 0, 0)

    /**
     * Builds a trial license lasting 30 days from startDate, with a rate limit that defaults to
     * 10.
     */
    private fun trial(rateLimit: Int = 10) = LicenseV1("acme", startDate, Duration.standardDays(30), LicenseType.TRIAL, rateLimit)

    @Test
    fun `dates outside the license period are refused`() {
        assertThrows<LicenseNotYetValidException> { trial().validateDates(startDate.minusDays(1)) }
        // 31 days after the start lies past the 30-day duration, so it counts as expired, while 1
        // day after falls inside the period.
        assertThrows<LicenseExpiredException> { trial().validateDates(startDate.plusDays(31)) }
        assertDoesNotThrow { trial().validateDates(startDate.plusDays(1)) }
    }

    @Test
    fun `a spent rate limit is refused`() {
        // Here the start is set relative to the current time rather than startDate, so the 30-day
        // period covers the moment utilize runs.
        val license = LicenseV1("acme", DateTime.now().minusDays(1), Duration.standardDays(30), LicenseType.TRIAL, 1)
        license.utilize(LicensedProduct.INSIGHTS)
        // With a limit of 1, the first use succeeds and the second is refused.
        assertThrows<LicenseRateLimitExceededException> { license.utilize(LicensedProduct.INSIGHTS) }
    }

    @Test
    fun `a service account license is unlimited, an individual one is not`() {
        fun v3(userType: UserType) = LicenseV3(
            "acme", startDate, Duration.standardDays(30), LicenseType.ENTERPRISE, 5,
            "org", Url("http://127.0.0.1:1"), UUID.randomUUID(), userType
        )
        assertTrue(v3(UserType.SERVICE_ACCOUNT).isUnlimitedLicense)
        assertFalse(v3(UserType.INDIVIDUAL).isUnlimitedLicense)
    }
}
