/*
 * Picocli command that configures logging, asks a database-backed license source to fetch a
 * license from the given server, then resolves the license for that server URL and prints it
 * indented. The fetch and the resolve both take a Ktor Url built from the OkHttp URL's string
 * form, so the two calls see the same address. Anything other than a LicenseV3 from the resolver
 * ends the command with a LicenseException.
 */
package io.ralraro.license.core.cli.commands

import io.ktor.http.Url
import io.ralraro.commons.logging.RalraroLogger
import io.ralraro.license.core.LicenseException
import io.ralraro.license.core.LicenseResolver
import io.ralraro.license.core.LicenseV3
import io.ralraro.license.core.cli.Category
import io.ralraro.license.core.providers.sources.DatabaseLicenseSource
import io.ralraro.license.core.providers.LicenseLoaderContext
import io.ralraro.license.core.support.PublicKeyProvider
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.joda.time.DateTime
import org.joda.time.Duration
import picocli.CommandLine.Command
import picocli.CommandLine.Option

@Command(
    name = "get-license",
    mixinStandardHelpOptions = true,
    description = ["Fetch a license from a Ralraro Insights Server"],
)
@Category(CATEGORY)
class HttpUrlGetLicenseCommand : Runnable {
    private val logger = RalraroLogger.getLogger(this.javaClass)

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
        // An explicit --log-level wins over --debug, and an unknown level name throws a picocli
        // ParameterException before any network call.
        LoggingConfigurer.configure(this, debugEnabled, logLevel)
        val requestTime = DateTime.now()
        DatabaseLicenseSource().fetchLicenseFromServer(
            PublicKeyProvider.getPublicKey(),
            LicenseLoaderContext(
                licenseServerURL = Url(licenseServerUrl.toString())
            )
        )

        val resolvedLicense = LicenseResolver.license(Url(licenseServerUrl.toString()))

        if (resolvedLicense !is LicenseV3) {
            val responseTime = DateTime.now()
            // Counts whole seconds only, so a 2.7 second wait is reported as 2.
            val duration = Duration(requestTime, responseTime).toStandardSeconds().seconds
            throw LicenseException(
                "Failed to fetch license from $licenseServerUrl after $duration seconds. Falling back to available license:\n$resolvedLicense"
            )
        }

        // Each line of the license text gets a two-space prefix, and the lines are rejoined with
        // the platform line separator.
        logger.printlnSuccess("Got license:\n${resolvedLicense.toString().lines().joinToString(System.lineSeparator()) { "  $it" }}")
    }
}
