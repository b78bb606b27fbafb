/*
 * Serialises each LicenseStatus variant with the shared JsonSupport mapper and reads it back as
 * the base type. An equal object comes back only if the JSON names the concrete variant.
 */
package io.ralraro.license.core.support

import io.ralraro.license.core.issuance.JsonSupport
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.MethodSource
import kotlin.test.assertEquals

class LicenseStatusJsonTest {
    companion object {
        @JvmStatic
        fun statuses() = listOf(
            LicenseStatus.Ok(),
            LicenseStatus.OkWithWarning("renew soon"),
            LicenseStatus.Revoked("revoked by admin"),
            LicenseStatus.Refreshed("----- BEGIN LICENSE -----"),
            LicenseStatus.Unknown("no answer"),
        )
    }

    /**
     * Each variant from statuses() runs as its own test case.
     */
    @ParameterizedTest
    @MethodSource("statuses")
    fun `each license status survives a JSON round trip with its type name`(status: LicenseStatus) {
        val json = JsonSupport.objectMapper.writeValueAsString(status)
        assertEquals(status, JsonSupport.objectMapper.readValue(json, LicenseStatus::class.java))
    }
}
