/*
 * Sends java.util.logging records to SLF4J once forward() runs.
 */
package io.ralraro.build.reporter

import org.slf4j.bridge.SLF4JBridgeHandler

object JULForwarder {
    fun forward() {
        SLF4JBridgeHandler.removeHandlersForRootLogger()
        SLF4JBridgeHandler.install()
    }
}
