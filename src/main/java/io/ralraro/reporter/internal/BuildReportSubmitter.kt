/*
 * Resolves the license for the given server URL and takes from it the organisation id, the
 * license's own insights server URL and, for LicenseV3 only, a license id. It then sends the build
 * report through BuildReporter. An unsupported license or a failed send prints a message and ends
 * the process with exit code 1.
 */
package io.ralraro.reporter.internal

import io.ktor.http.Url
import io.ralraro.license.core.LicenseResolver
import io.ralraro.license.core.LicenseV2
import io.ralraro.license.core.LicenseV3
import io.ralraro.license.core.RalraroPublicKey
import io.ralraro.reporter.BuildReporter
import io.ralraro.reporter.internal.dto.BuildMetaData
import java.net.URL
import kotlin.system.exitProcess

internal object BuildReportSubmitter {
    fun submitReport(
        url: URL,
        noVerify: Boolean,
        verbose: Boolean,
        branchName: String,
        repoName: String,
        repoId: String,
        repoUrl: String,
        metadata: Map<String, String> = emptyMap(),
        ralraroConfigPath: String?
    ) {
        val license = LicenseResolver.license(Url(url.toString()))
        // LicenseV2 carries no license id, so null is passed on; the else branch never yields a
        // value because exitProcess does not return.
        val (orgId, insightsServerUrl, licenseId) = when (license) {
            is LicenseV3 -> Triple(license.organisationId, license.insightsServerURL, license.licenseId)
            is LicenseV2 -> Triple(license.organisationId, license.insightsServerURL, null)
            else -> {
                println("Ralraro Insights is not supported for this license. Please upgrade to a newer license.")
                exitProcess(1)
            }
        }
        val buildMetaData = BuildMetaData(
            orgId = orgId,
            branchName = branchName,
            repoName = repoName,
            repoId = repoId,
            repoUrl = repoUrl,
            metadata = metadata
        )

        // The report goes to the URL taken from the license, not the one passed in; the ktor Url
        // is converted to java.net.URL through its string form.
        val isReportSuccessfullySubmitted =
            BuildReporter.send(URL(insightsServerUrl.toString()), licenseId, buildMetaData, noVerify = noVerify, verbose = verbose, ralraroConfigFilePath = ralraroConfigPath)

        if (isReportSuccessfullySubmitted) {
            println("Build report sent successfully")
        } else {
            println("Failed to send build report")
            exitProcess(1)
        }
    }
}
