/*
 * Runs the license jobs without a real license. Resolving fails at the key check, and a remote
 * provider with no sources reports that it found nothing and loads nothing. The requester polls a
 * local Insights server started as a separate Java process, and the loader refuses text that is
 * not a license. The tests share one PublicKey object whose methods return fixed values.
 */
package io.ralraro.license.core

import io.ktor.http.Url
import io.ralraro.license.core.issuance.LicenseRequester
import io.ralraro.license.core.providers.LicenseLoaderContext
import io.ralraro.license.core.providers.sources.RemoteLicenseProvider
import io.ralraro.license.core.support.LicenseLoader
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.net.ServerSocket
import java.net.URI
import java.security.PublicKey
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertNull

class LicenseJobsTest {
    @Test
    fun `the resolver ends at the license check with the placeholder key`() {
        // The exact message raised while handling the key is pinned here, so changing that message
        // breaks the test.
        val error = assertThrows<IllegalArgumentException> { LicenseResolver.license() }
        assertEquals("key does not contain cipher specification", error.message)
    }

    @Test
    fun `with no source holding a license the resolver's provider says so and loads nothing`() {
        // The empty source list drives both assertions below; the loopback URL on port 1 is only
        // there to build the context.
        val provider = RemoteLicenseProvider(unusedKey, LicenseLoaderContext(Url("http://127.0.0.1:1")), emptyList(), ProductType.COMMERCIAL)
        assertEquals("no license found (all license sources empty)", provider.describe())
        assertNull(provider.load(unusedKey))
    }

    @Test
    fun `a license request to the Insights stand-in prints the approval URL, polls and gets no license`() {
        // Binding port 0 lets the OS choose a free port. The socket is closed at once so the
        // server process can bind that port.
        val port = ServerSocket(0).use { it.localPort }
        val java = File(System.getProperty("java.home"), "bin/java").path
        // The server is started as a single-file Java program with the running JVM's java binary.
        // Stderr is merged into stdout so that the first line read below can report startup.
        val stub = ProcessBuilder(java, "stubs/InsightsServer.java", port.toString()).redirectErrorStream(true).start()
        val originalOut = System.out
        val printed = ByteArrayOutputStream()
        try {
            // Waiting for the listening line keeps the requester from polling before the server is
            // up.
            assertContains(stub.inputReader().readLine(), "listening")
            // Stdout is swapped only after the server is up, so the requester's printed prompts
            // land in the buffer. The finally block restores the original stream.
            System.setOut(PrintStream(printed, true))

            // Two attempts 10 ms apart keep the test short. The server is then expected to have
            // recorded exactly those two polls.
            val license = LicenseRequester(Url("http://127.0.0.1:$port")).fetchLicense(maxAttempts = 2, pollIntervalMillis = 10)

            assertNull(license)
            assertContains(printed.toString(), "Please visit http://127.0.0.1:$port/dashboard/validate-license?code=")
            assertContains(printed.toString(), "No license was issued")
            // The server's /received endpoint returns the requests it kept, one per line.
            val received = URI("http://127.0.0.1:$port/received").toURL().readText().lines()
            assertEquals(2, received.count { it.startsWith("GET /api/license/poll?code=") })
        } finally {
            System.setOut(originalOut)
            stub.destroy()
        }
    }

    @Test
    fun `the license loader refuses text that is not a license`() {
        val error = assertThrows<LicenseLoadException> { LicenseLoader.loadFromString("not a license", unusedKey) }
        assertContains(error.message!!, "Unable to parse license key")
    }

    // The text is refused while it is parsed, before any key is consulted
    private val unusedKey = object : PublicKey {
        override fun getAlgorithm() = "none"
        override fun getFormat() = "none"
        override fun getEncoded() = ByteArray(0)
    }
}
