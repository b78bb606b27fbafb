/*
 * Checks two things. RalraroProtocol.parse matches display names without regard to case across
 * several strings split on plus signs, skipping unknown and empty names. displayName joins
 * protocols with a plus.
 */
package io.ralraro.license.core

import org.junit.jupiter.api.Test
import kotlin.test.assertEquals

class RalraroProtocolTest {
    @Test
    fun `protocols are parsed by display name, joined by plus, unknown names dropped`() {
        assertEquals(
            listOf(RalraroProtocol.HTTP, RalraroProtocol.KAFKA, RalraroProtocol.PUBSUB),
            RalraroProtocol.parse("http + kafka", "Google Pub-Sub+carrier-pigeon", "")
        )
        assertEquals("HTTP+Kafka", listOf(RalraroProtocol.HTTP, RalraroProtocol.KAFKA).displayName())
    }
}
