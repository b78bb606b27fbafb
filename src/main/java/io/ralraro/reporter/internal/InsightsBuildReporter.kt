/*
 * Resolves the license for the given Insights server, builds build metadata tagged with the
 * license's organisation id, and hands both to BuildReporter.send along with the publisher. The
 * outcome becomes an exit code: 0 when the send reports success, and 1 when it reports failure or
 * throws BuildReportException.
 */
package io.ralraro.reporter.internal

import io.ktor.http.Url
import io.ralraro.license.core.LicenseResolver
import io.ralraro.license.core.LicenseV3
import io.ralraro.reporter.BuildReporter
import io.ralraro.reporter.generated.dto.build.BuildMetaData
import io.ralraro.reporter.internal.dto.ctrf.CtrfBuildReportPublisher
import io.ralraro.reporter.internal.exception.BuildReportException
import io.ralraro.reporter.internal.util.ConsoleLogger
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import kotlin.system.exitProcess

object InsightsBuildReporter {
    fun sendBuildReport(
        insightsServerUrl: HttpUrl,
        noVerify: Boolean,
        verbose: Boolean,
        branchName: String,
        repoName: String,
        repoId: String,
        repoUrl: String,
        metadata: Map<String, String> = emptyMap(),
        ralraroConfigPath: String?,
        token: String? = null,
        publisher: CtrfBuildReportPublisher
    ): Int {
        val license = LicenseResolver.license(Url(insightsServerUrl.toString()))
        // The smart cast to LicenseV3 is what lets the lines below read the organisation id,
        // license id and insights URL. Any other license ends the whole JVM with status 1 instead
        // of returning.
        if (license !is LicenseV3) {
            println("Ralraro Insights is not supported for this license. Please upgrade to a newer license.")
            exitProcess(1)
        }

        val buildMetaData = BuildMetaData()
            .withOrgId(license.organisationId)
            .withBranchName(branchName)
            .withRepoName(repoName)
            .withRepoId(repoId)
            .withRepoUrl(repoUrl)
            .withMetadata(metadata)

        val success = try {
            // The report goes to the server URL stored in the license, not to insightsServerUrl,
            // which is used only to look the license up.
            BuildReporter.send(
                baseUrl = license.insightsServerURL.toString().toHttpUrl(),
                licenseId = license.licenseId,
                meta = buildMetaData,
                noVerify = noVerify,
                verbose = verbose,
                ralraroConfigFilePath = ralraroConfigPath,
                token = token,
                publisher = publisher,
            )
        } catch (e: BuildReportException) {
            ConsoleLogger.printError("ERROR: ${e.message}")
            return 1
        }
        return if (success) {
            println("Build report sent successfully")
            0
        } else {
            println("Failed to send build report")
            1
        }
    }
}
