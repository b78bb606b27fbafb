/*
 * Picocli command that configures logging, resolves the current license for the server URL and
 * prints its text between two dash rulers sized to its longest line. The location returned
 * alongside the license is discarded.
 */
package io.ralraro.license.core.cli.commands

import io.ktor.http.Url
import io.ralraro.license.core.LicenseResolver
import io.ralraro.license.core.cli.Category
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import picocli.CommandLine.Command
import picocli.CommandLine.Option

@Command(
    name = "show-license",
    mixinStandardHelpOptions = true,
    description = ["Display the current Ralraro license"],
)
@Category(CATEGORY)
class HttpUrlShowLicenseCommand : Runnable {
    @Option(
        names = ["--insights-server-url"],
        description = ["URL of the Ralraro Insights Server"],
        paramLabel = "URL",
        converter = [HttpUrlConverter::class],
        hidden = true,
        defaultValue = "https://insights.example"
    )
    var licenseServerUrl: HttpUrl = "https://insights.example".toHttpUrl()

    @Option(
        names = ["--debug"],
        description = ["Enable trace logging for this command"]
    )
    var debugEnabled: Boolean = false

    @Option(
        names = ["--log-level"],
        description = ["Log level for this command: OFF, TRACE, DEBUG, INFO, WARN, ERROR. Defaults to INFO"],
        hidden = true,
    )
    var logLevel: String? = null

    override fun run() {
        LoggingConfigurer.configure(this, debugEnabled, logLevel)
        val (license, _) = LicenseResolver.licenseWithLocation(Url(licenseServerUrl.toString()))
        // Trimming drops leading and trailing blank lines so they do not widen the rulers.
        val rendered = license.toString().trim()
        // The ruler is as wide as the longest line and never shorter than three dashes: a longest
        // line of 40 characters gives 40 dashes, and an empty rendering gives three.
        val width = rendered.lines().maxOfOrNull { it.length } ?: 0
        val separator = "---".padEnd(width.coerceAtLeast(3), '-')

        println("License details:")
        println(separator)
        println(rendered)
        println(separator)
    }
}
