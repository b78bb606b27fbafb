/*
 * Checks that Usage.fromUtilizationData turns counts keyed by labels and by product, feature and
 * protocol keys into the JSON structure posted as usage.
 */
package io.ralraro.license.core.dto

import io.ralraro.license.core.LicensedProduct
import io.ralraro.license.core.RalraroProtocol
import io.ralraro.license.core.issuance.JsonSupport
import io.ralraro.license.core.support.ProductFeatureProtocolContextKey
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class UsageTest {
    @Test
    fun `counted utilization becomes the usages the shipper posts`() {
        val key = ProductFeatureProtocolContextKey(LicensedProduct.INSIGHTS, "test", listOf(RalraroProtocol.HTTP, RalraroProtocol.KAFKA))
        // Labels are trimmed, blanks are dropped and duplicates merged, so these three become the
        // single label ci. The protocols join as HTTP+Kafka, and the product appears by its
        // display name.
        val usages = Usage.fromUtilizationData(mapOf(Labels(setOf(" ci ", "", "ci")) to mapOf(key to 3)))
        assertEquals(
            """[{"labels":["ci"],"consumption":[{"product":"Ralraro Insights","feature":"test","usages":3,"protocol":"HTTP+Kafka","context":null}]}]""",
            JsonSupport.objectMapper.writeValueAsString(usages)
        )
    }
}
