/*
 * Picocli command behind send-report. Picocli fills the annotated fields from the command line and
 * refuses to run if any required option is absent. run then passes every value unchanged to
 * BuildReportSubmitter.submitReport.
 */
package io.ralraro.reporter.commands

import io.ralraro.license.core.cli.Category
import io.ralraro.reporter.internal.BuildReportSubmitter
import picocli.CommandLine.Command
import picocli.CommandLine.Option
import java.net.URL

@Command(
    name = "send-report",
    versionProvider = VersionProvider::class,
    mixinStandardHelpOptions = true,
    description = ["Send Ralraro build report to Ralraro Insights Server"]
)
@Category("Build Reporting")
class SendJsonReportCommand : Runnable {
    @Option(names = ["-n", "--no-verify"], description = ["Skip SSL certificate verification"])
    private var noVerify: Boolean = false

    @Option(names = ["-v", "--verbose"], description = ["Enable verbose output"])
    private var verbose: Boolean = false

    @Option(
        names = ["--insights-server-url"],
        description = ["URL of the Ralraro Insights Server"],
        paramLabel = "URL",
        defaultValue = "https://insights.ralraro.io"
    )
    /**
     * Picocli converts the option string to a URL. The submitter uses it only to resolve the
     * license; the report itself is posted to the server URL that the license carries.
     */
    private var insightsServerUrl : URL = URL("https://insights.ralraro.io")

    @Option(
        names = ["--branch-name"],
        description = ["Name of the branch for the build report."],
        required = true,
        paramLabel = "BRANCH-NAME"
    )
    /**
     * These options are required, so picocli sets the lateinit fields before run; reading one
     * otherwise would throw UninitializedPropertyAccessException.
     */
    private lateinit var branchName: String

    @Option(
        names = ["--repo-name"],
        description = ["Name of the repository for the build report"],
        required = true,
        paramLabel = "REPO-NAME"
    )
    private lateinit var repoName: String

    @Option(
        names = ["--repo-id"],
        description = ["Repository ID for the build report"],
        required = true,
        paramLabel = "REPO-ID"
    )
    private lateinit var repoId: String

    @Option(
        names = ["--repo-url"],
        description = ["Repository URL for the build report"],
        required = true,
        paramLabel = "REPO-URL"
    )
    private lateinit var repoUrl: String

    @Option(
        names = ["--metadata"],
        description = ["Additional metadata for the build report in key=value format. Can be specified multiple times."]
    )
    /**
     * Each repeated key=value adds one entry, so --metadata env=ci --metadata team=qa gives two
     * entries. A repeated key keeps the later value, and with no flag the map stays empty.
     */
    private var metadata: Map<String, String> = LinkedHashMap()

    @Option(
        names = ["--ralraro-config-path"],
        description = ["Ralraro config file path"]
    )
    /**
     * Stays null unless given; BuildReportService then looks for ralraro.yaml, ralraro.yml or
     * ralraro.json in the working directory.
     */
    private var ralraroConfigPath: String? = null

    override fun run() {
        BuildReportSubmitter.submitReport(
            insightsServerUrl,
            noVerify,
            verbose,
            branchName,
            repoName,
            repoId,
            repoUrl,
            metadata, ralraroConfigPath
        )
    }
}
