/*
 * Picocli command that prints the license LicenseResolver resolves for the given server URL,
 * framed by dashed dividers. Logging options are applied first. The location half of the
 * resolver's pair is ignored, and only the license text is shown.
 */
package io.ralraro.license.core.cli.commands

import io.ktor.http.Url
import io.ralraro.license.core.LicenseResolver
import io.ralraro.license.core.cli.Category
import picocli.CommandLine

@CommandLine.Command(
    name = "show-license",
    mixinStandardHelpOptions = true,
    description = ["Display the current Ralraro license"]
)
@Category(LICENSE_MANAGEMENT)
class ShowLicenseCommand : Runnable {
    @CommandLine.Option(
        names = ["--insights-server-url"],
        description = ["URL of the Ralraro Insights Server"],
        paramLabel = "URL",
        converter = [UrlConverter::class],
        hidden = true,
        defaultValue = "https://insights.example"
    )
    var licenseServerUrl = Url("https://insights.example")

    @CommandLine.Option(names = ["--debug"], description = ["Enable trace logging for this command"])
    var debugEnabled: Boolean = false

    @CommandLine.Option(
        names = ["--log-level"],
        description = ["Log level for this command: OFF, TRACE, DEBUG, INFO, WARN, ERROR. Defaults to INFO"],
        hidden = true
    )
    var logLevel: String? = null

    override fun run() {
        applyLogLevel(this, debugEnabled, logLevel)
        val (license, _) = LicenseResolver.licenseWithLocation(licenseServerUrl = licenseServerUrl)
        // Trimmed so that leading or trailing blank lines don't widen or pad the frame.
        val output = license.toString().trim()
        // The divider is as wide as the longest line and at least three dashes: lines of 12 and 30
        // characters give 30 dashes, and empty output gives 3.
        val width = output.lines().maxOfOrNull(String::length) ?: 0
        val divider = "-".repeat(width.coerceAtLeast(3))
        println("License details:")
        println(divider)
        println(output)
        println(divider)
    }
}
