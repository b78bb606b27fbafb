package io.ralraro.reporter

import io.ralraro.reporter.internal.BuildReportService
import io.ralraro.reporter.internal.dto.BuildMetaData
import java.net.URL
import java.util.UUID

object BuildReporter {

    fun send(
        baseUrl: URL,
        licenseId: UUID?,
        meta: BuildMetaData,
        noVerify: Boolean = false,
        verbose: Boolean = false,
        ralraroConfigFilePath: String?
    ): Boolean {
        return BuildReportService.sendReport(baseUrl, meta, licenseId, noVerify, verbose, ralraroConfigFilePath)
    }
}
