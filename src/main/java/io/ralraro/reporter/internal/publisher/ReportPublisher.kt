/*
 * Sends build reports as JSON POST requests to an Insights server and turns any non-success reply
 * into a BuildReportException. The two publish overloads pick the endpoint from the report type
 * and orgId, then share post. post adds the optional license and token headers, serializes with
 * the shared mapper and runs the call synchronously. The noVerify flag decides which OkHttpClient
 * makes the call.
 */
package io.ralraro.reporter.internal.publisher

import io.ralraro.reporter.internal.dto.ctrf.CtrfBccBuildReport
import io.ralraro.reporter.internal.dto.ctrf.CtrfBuildReport
import io.ralraro.reporter.internal.exception.BuildReportException
import io.ralraro.reporter.internal.util.ConsoleLogger
import io.ralraro.reporter.internal.util.ObjectMapperHolder
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.security.cert.X509Certificate
import java.util.UUID
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager

object ReportPublisher {
    private const val TOKEN_HEADER = "X-Ralraro-Insights-Token"

    /**
     * The path is resolved relative to url, so the base needs a trailing slash to keep its own
     * path: /insights/ gives /insights/api/orgs/o1/reports/ctrf, but /insights gives
     * /api/orgs/o1/reports/ctrf. The !! throws if resolve returns null.
     */
    fun publish(
        url: HttpUrl,
        report: CtrfBuildReport,
        licenseId: UUID,
        buildName: String? = null,
        verbose: Boolean = false,
        showAllPaths: Boolean = false,
        noVerify: Boolean = false,
        token: String? = null,
    ) = post(url.resolve("api/orgs/${report.orgId}/reports/ctrf")!!, report, licenseId, token, noVerify, verbose, showAllPaths, buildName)

    /**
     * Same flow as the ctrf overload, aimed at the backward-compatibility path.
     */
    fun publish(
        url: HttpUrl,
        report: CtrfBccBuildReport,
        licenseId: UUID,
        buildName: String? = null,
        verbose: Boolean = false,
        showAllPaths: Boolean = false,
        noVerify: Boolean = false,
        token: String? = null,
    ) = post(url.resolve("api/orgs/${report.orgId}/reports/backward-compatibility")!!, report, licenseId, token, noVerify, verbose, showAllPaths, buildName)

    /**
     * Both publish overloads and ReportUploader use this; licenseId and token are each sent only
     * when they are non-null.
     */
    internal fun post(
        target: HttpUrl,
        report: Any,
        licenseId: UUID?,
        token: String?,
        noVerify: Boolean,
        verbose: Boolean,
        showAllPaths: Boolean = false,
        buildName: String? = null,
    ) {
        if (showAllPaths) ConsoleLogger.printInfo("Posting ${buildName ?: "report"} to $target")
        // Authorization carries the license id as "license <uuid>", and the token goes in its own
        // header.
        val request = Request.Builder()
            .url(target)
            .apply { if (licenseId != null) header("Authorization", "license $licenseId") }
            .apply { if (token != null) header(TOKEN_HEADER, token) }
            .post(ObjectMapperHolder.mapper.writeValueAsString(report).toRequestBody("application/json".toMediaType()))
            .build()
        // execute blocks the caller; use closes the response and frees its connection, even when
        // the exception below is thrown.
        client(noVerify).newCall(request).execute().use { response ->
            val answer = response.body?.string().orEmpty()
            if (verbose) ConsoleLogger.printInfo("Insights server answered ${response.code}: $answer")
            // isSuccessful means a 2xx code; anything else, for example 401 or 500, raises with
            // the server's reply text.
            if (!response.isSuccessful) {
                throw BuildReportException("Insights server refused the report at $target with ${response.code}: $answer")
            }
        }
    }

    /**
     * A new client is built on every call; without noVerify it uses OkHttp's default
     * configuration.
     */
    private fun client(noVerify: Boolean): OkHttpClient {
        if (!noVerify) return OkHttpClient()
        val trustAll = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
            override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
        }
        val sslContext = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustAll), null) }
        return OkHttpClient.Builder()
            .sslSocketFactory(sslContext.socketFactory, trustAll)
            .hostnameVerifier { _, _ -> true }
            .build()
    }
}
