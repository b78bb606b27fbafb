/*
 * Uploads a BuildReport to the organization's build endpoint through ReportPublisher.post, with no
 * Insights token.
 */
package io.ralraro.reporter.internal.upload

import io.ralraro.reporter.internal.dto.BuildReport
import io.ralraro.reporter.internal.publisher.ReportPublisher
import okhttp3.HttpUrl.Companion.toHttpUrl
import java.net.URL
import java.util.UUID

object ReportUploader {
    fun upload(url: URL, report: BuildReport, licenseId: UUID?, noVerify: Boolean, verbose: Boolean) {
        // The relative path is added after the base's path only when url ends with a slash.
        val target = url.toString().toHttpUrl().resolve("api/orgs/${report.orgId}/reports/build")!!
        ReportPublisher.post(target, report, licenseId, token = null, noVerify = noVerify, verbose = verbose)
    }
}
