/*
 * Sends build reports through BuildReporter to a local Insights server process and inspects what
 * that server received. The CTRF path reads reports from a temporary report directory prepared by
 * the chain helpers. It posts the test report and the backward-compatibility report to separate
 * endpoints, with license and token headers. The JSON path posts a single build report. Each
 * server is closed when its test ends.
 */
package io.ralraro.reporter

import io.ralraro.reporter.chain.InsightsStandIn
import io.ralraro.reporter.chain.writeCentralReport
import io.ralraro.reporter.chain.writeCtrfReports
import io.ralraro.reporter.generated.dto.build.BuildMetaData
import io.ralraro.reporter.internal.dto.ctrf.CtrfBuildReportPublisher
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.URL
import java.nio.file.Path
import java.util.UUID
import kotlin.test.assertContains
import kotlin.test.assertTrue
import io.ralraro.reporter.internal.dto.BuildMetaData as JsonBuildMetaData

class BuildReporterTest {
    /**
     * A fixed license id lets the header assertions spell out the expected Authorization value.
     */
    private val licenseId = UUID.fromString("11111111-2222-3333-4444-555555555555")

    @Test
    fun `the CTRF build report and the backward-compatibility report reach the Insights server`(@TempDir reportDir: Path) {
        // Each report is written at its relative path and carries that path as its test name. The
        // assertions below look for those names in each endpoint's body.
        writeCtrfReports(reportDir, "test/ctrf/ctrf-report.json", "backward_compatibility/ctrf/ctrf-report.json")
        // The central contract repo report lists orders.yaml, which must then appear as the
        // specification in the posted build report.
        writeCentralReport(reportDir)
        // The metaData map passed here is expected verbatim in the posted body.
        val meta = BuildMetaData().withOrgId("acme").withBranchName("main").withRepoName("shop").withRepoId("42")
            .withRepoUrl("https://git.example/shop.git").withMetadata(mapOf("ci" to "local"))

        // use closes the server process even when an assertion fails.
        InsightsStandIn().use { server ->
            val sent = BuildReporter.send(
                server.url.toHttpUrl(), licenseId, meta, ralraroConfigFilePath = null, token = "tok-1",
                publisher = CtrfBuildReportPublisher("io.ralraro:reporter", "1.0.0"), reportDirPath = reportDir
            )

            assertTrue(sent)
            // bodyOf requires exactly one POST to this path, so a duplicate post also fails the
            // test.
            val build = server.bodyOf("/api/orgs/acme/reports/ctrf")
            assertContains(build, """"repoId":"42"""")
            assertContains(build, """"name":"test/ctrf/ctrf-report.json"""")
            assertContains(build, """"specification":"orders.yaml"""")
            assertContains(build, """"metaData":{"ci":"local"}""")
            assertContains(build, """"publisher":{"buildName":"io.ralraro:reporter","buildVersion":"1.0.0"}""")
            // The backward-compatibility report goes to its own endpoint, named after its relative
            // path.
            assertContains(server.bodyOf("/api/orgs/acme/reports/backward-compatibility"), """"name":"backward_compatibility/ctrf/ctrf-report.json"""")
            // The recorded headers line carries the license id and the token passed to send,
            // separated by a comma.
            assertContains(server.headersOf("/api/orgs/acme/reports/ctrf"), "Authorization: license $licenseId, X-Ralraro-Insights-Token: tok-1")
        }
    }

    @Test
    fun `the JSON build report reaches the Insights server`() {
        val meta = JsonBuildMetaData("acme", "main", "shop", "42", "https://git.example/shop.git", mapOf("ci" to "local"))

        // No token is passed in this call, so only the license part of the header is checked
        // below.
        InsightsStandIn().use { server ->
            assertTrue(BuildReporter.send(URL(server.url), licenseId, meta, ralraroConfigFilePath = null))

            val report = server.bodyOf("/api/orgs/acme/reports/build")
            assertContains(report, """"orgId":"acme","repoName":"shop","repoId":"42"""")
            assertContains(report, """"metaData":{"ci":"local"}""")
            assertContains(server.headersOf("/api/orgs/acme/reports/build"), "Authorization: license $licenseId")
        }
    }
}
