/*
 * Exposes one entry object whose two send overloads forward build metadata to one of two internal
 * senders and return that sender's Boolean result unchanged. The HttpUrl overload goes through
 * ReportSender with a CTRF publisher and a report directory, while the URL overload goes through
 * BuildReportService with a nullable license id.
 */
package io.ralraro.reporter

import io.ralraro.reporter.generated.dto.build.BuildMetaData
import io.ralraro.reporter.internal.BuildReportService
import io.ralraro.reporter.internal.ReportSender
import io.ralraro.reporter.internal.paths.ReportDirectory
import io.ralraro.reporter.internal.dto.ctrf.CtrfBuildReportPublisher
import java.net.URL
import java.nio.file.Path
import java.util.UUID
import okhttp3.HttpUrl

object BuildReporter {
    fun send(baseUrl: HttpUrl,
        licenseId: UUID,
        meta: BuildMetaData,
        noVerify: Boolean = false,
        verbose: Boolean = false,
        ralraroConfigFilePath: String?,
        token: String? = null,
        publisher: CtrfBuildReportPublisher,
        reportDirPath: Path? = null
    ): Boolean {
        // With no explicit path, ReportDirectory.defaultDirectory() supplies the directory passed
        // as reportsPath.
        val reportDir = reportDirPath ?: ReportDirectory.defaultDirectory()
        // The callee takes meta before licenseId, the reverse of this method's own parameter
        // order.
        return ReportSender.sendReport(
            baseUrl,
            meta,
            licenseId,
            noVerify,
            verbose,
            ralraroConfigFilePath,
            token,
            publisher,
            reportsPath = reportDir
        )
    }

    fun send(
        baseUrl: URL,
        licenseId: UUID?,
        meta: io.ralraro.reporter.internal.dto.BuildMetaData,
        noVerify: Boolean = false,
        verbose: Boolean = false,
        ralraroConfigFilePath: String?
    ): Boolean {
        return BuildReportService.sendReport(baseUrl, meta, licenseId, noVerify, verbose, ralraroConfigFilePath)
    }
}
