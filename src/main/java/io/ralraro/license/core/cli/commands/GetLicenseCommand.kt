/*
 * Picocli command that fetches a license from the insights server, then resolves the license in
 * effect and prints it or fails. run applies the logging options first. It then asks
 * DatabaseLicenseSource to fetch with the public key and the chosen server URL, and asks
 * LicenseResolver for the license against that same URL. Only a LicenseV3 result counts as
 * success; any other result raises LicenseException, which reports the elapsed seconds and the
 * fallback license.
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
import org.joda.time.DateTime
import org.joda.time.Duration
import picocli.CommandLine

@CommandLine.Command(
    name = "get-license",
    mixinStandardHelpOptions = true,
    description = ["Fetch a license from a Ralraro Insights Server"]
)
@Category(LICENSE_MANAGEMENT)
class GetLicenseCommand : Runnable {
    private val logger = RalraroLogger.getLogger(this::class.java)
    /**
     * Hidden option. The converter checks any value typed by the user, and the defaultValue and
     * the field initializer hold the same address.
     */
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
        // Runs first so the logging properties are set before any fetch work starts.
        applyLogLevel(this, debugEnabled, logLevel)

        // Taken before the fetch, so the seconds in the failure message include the fetch time.
        val startTime = DateTime.now()
        DatabaseLicenseSource().fetchLicenseFromServer(
            PublicKeyProvider.getPublicKey(),
            LicenseLoaderContext(licenseServerURL = licenseServerUrl),
        )
        // On success each line of the license text is indented by two spaces and joined with the
        // platform line separator.
        when (val resolvedLicense = LicenseResolver.license(licenseServerUrl = licenseServerUrl)) {
            is LicenseV3 -> logger.printlnSuccess("Got license:\n${resolvedLicense.toString().lines().joinToString(System.lineSeparator()) { "  $it"}}")
            else -> throw LicenseException("Failed to fetch license from $licenseServerUrl after ${Duration(startTime, DateTime.now()).toStandardSeconds().seconds} seconds. Falling back to available license:\n$resolvedLicense")
        }
    }
}
