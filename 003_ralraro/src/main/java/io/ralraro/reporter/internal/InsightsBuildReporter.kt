package io.ralraro.reporter.internal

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
        consoleUrl: HttpUrl,
        isPullRequest: Boolean,
        isMainBranch: Boolean,
        branch: String,
        buildName: String,
        buildId: String,
        buildUrl: String,
        buildMetadata: Map<String, String> = emptyMap(),
        releaseVersion: String?,
        releaseStage: String? = null,
        publisher: CtrfBuildReportPublisher
    ): Int {
        val license = LicenseResolver.license(consoleUrl)
        if (license !is LicenseV3) {
            println("Ralraro Insights is not supported for this license. Please upgrade to a newer license.")
            exitProcess(1)
        }

        val organisationId = license.organisationId
        val insightsServerURL = license.insightsServerURL
        val key = license.licenseId

        val buildMetaData = BuildMetaData()
            .withOrgId(organisationId)
            .withBranchName(branch)
            .withRepoName(buildName)
            .withRepoId(buildId)
            .withRepoUrl(buildUrl)
            .withMetadata(buildMetadata)

        val success = try {
            BuildReporter.send(
                consoleUrl = insightsServerURL.toString().toHttpUrl(),
                apiKey = key,
                metaData = buildMetaData,
                isPullRequest = isPullRequest,
                isMainBranch = isMainBranch,
                releaseVersion = releaseVersion,
                releaseStage = releaseStage,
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
