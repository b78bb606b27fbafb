/*
 * Defines a picocli subcommand that sends a build report to an Insights server. Picocli fills the
 * option fields from the command line before it invokes call(). call() builds a CTRF publisher
 * named after the running jar's groupId, artifactId and version, and works out the token. It then
 * passes every option and that publisher to InsightsBuildReporter.sendBuildReport, whose result
 * becomes the command's exit code.
 */
package io.ralraro.reporter.commands

import io.ralraro.license.core.cli.Category
import io.ralraro.reporter.api.client.JarVersionInfo
import io.ralraro.reporter.internal.InsightsBuildReporter
import io.ralraro.reporter.internal.dto.ctrf.CtrfBuildReportPublisher
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import picocli.CommandLine.Command
import picocli.CommandLine.ITypeConverter
import picocli.CommandLine.Option
import java.util.concurrent.Callable

@Command(
    name = "send-report",
    versionProvider = VersionProvider::class,
    mixinStandardHelpOptions = true,
    description = ["Send Ralraro build report to Ralraro Insights Server"],
)
@Category("Build Reporting")
class SendReportCommand : Callable<Int> {

    @Option(names = ["-n", "--no-verify"], description = ["Skip SSL certificate verification"])
    private var noVerify: Boolean = false

    @Option(names = ["-v", "--verbose"], description = ["Enable verbose output"])
    private var verbose: Boolean = false

    /**
     * toHttpUrl throws IllegalArgumentException for text that is not a valid http or https URL, so
     * a malformed --insights-server-url is rejected while the arguments are parsed.
     */
    class HttpUrlConverter : ITypeConverter<HttpUrl> {
        override fun convert(value: String): HttpUrl = value.toHttpUrl()
    }

    @Option(
        names = ["--insights-server-url"],
        description = ["URL of the Ralraro Insights Server"],
        paramLabel = "URL",
        converter = [HttpUrlConverter::class],
        defaultValue = "https://insights.example",
    )
    /**
     * Picocli applies the annotation's defaultValue through HttpUrlConverter, and the initializer
     * holds the same URL for instances built without parsing, so the two values must be changed
     * together.
     */
    private var insightsServerUrl: HttpUrl = "https://insights.example".toHttpUrl()

    @Option(
        names = ["--branch-name"],
        required = true,
        description = ["Name of the branch for the build report."],
        paramLabel = "BRANCH-NAME",
    )
    /**
     * Picocli refuses to run the command when a required option is missing, so this lateinit field
     * and the other required ones are set before call() reads them; calling call() on an unparsed
     * instance throws UninitializedPropertyAccessException.
     */
    private lateinit var branchName: String

    @Option(
        names = ["--repo-name"],
        required = true,
        description = ["Name of the repository for the build report"],
        paramLabel = "REPO-NAME",
    )
    private lateinit var repoName: String

    @Option(
        names = ["--repo-id"],
        required = true,
        description = ["Repository ID for the build report"],
        paramLabel = "REPO-ID",
    )
    private lateinit var repoId: String

    @Option(
        names = ["--repo-url"],
        required = true,
        description = ["Repository URL for the build report"],
        paramLabel = "REPO-URL",
    )
    private lateinit var repoUrl: String

    @Option(
        names = ["--metadata"],
        description = ["Additional metadata for the build report in key=value format. Can be specified multiple times."],
    )
    /**
     * Each --metadata value is split at its first '=' into a key and a value, and repeated options
     * add entries, so "--metadata a=1 --metadata b=2" yields {a=1, b=2}.
     */
    private var metadata: Map<String, String> = mutableMapOf()

    @Option(names = ["--ralraro-config-path"], description = ["Ralraro config file path"])
    private var ralraroConfigPath: String? = null

    @Option(
        names = ["--token"],
        description = ["Token for build submission 2FA (can also be set using RALRARO_INSIGHTS_TOKEN env var)"],
        paramLabel = "TOKEN"
    )
    private var token: String? = null

    override fun call(): Int? {
        val versionInfo = JarVersionInfo.INSTANCE
        val publisher = CtrfBuildReportPublisher(
            buildName = "${versionInfo.groupId}:${versionInfo.artifactId}",
            buildVersion = versionInfo.version
        )

        // An explicit token wins after trimming, so "  abc " becomes "abc"; a missing or
        // all-whitespace --token falls back to the trimmed RALRARO_INSIGHTS_TOKEN value, and the
        // result is null when that variable is unset.
        val resolvedToken = token?.trim()?.takeIf { it.isNotBlank() }
            ?: System.getenv("RALRARO_INSIGHTS_TOKEN")?.trim()

        return InsightsBuildReporter.sendBuildReport(
            insightsServerUrl = insightsServerUrl,
            noVerify = noVerify,
            verbose = verbose,
            branchName = branchName,
            repoName = repoName,
            repoId = repoId,
            repoUrl = repoUrl,
            metadata = metadata,
            ralraroConfigPath = ralraroConfigPath,
            token = resolvedToken,
            publisher = publisher,
        )
    }
}
