/*
 * Fetches a license from a license server as a picocli command, then asks the resolver for the
 * license known for the same URL. A LicenseV3 result is printed; any other result raises an
 * exception naming the elapsed seconds and the fallback license.
 */
package io.ralraro.license.core.cli

import io.ktor.http.Url
import io.ralraro.license.core.LicenseResolver
import io.ralraro.license.core.LicenseV3
import io.ralraro.license.core.RalraroPublicKey
import io.ralraro.license.core.providers.LicenseLoaderContext
import io.ralraro.license.core.providers.sources.DatabaseLicenseSource
import org.joda.time.DateTime
import org.joda.time.Duration
import picocli.CommandLine.Command
import picocli.CommandLine.Option
import java.net.URL

@Command(
    name = "get-license",
    mixinStandardHelpOptions = true,
    description = ["Fetch a license from a Ralraro Insights Server"]
)
@Category("License management")
class FetchLicenseCommand : Runnable {
    /**
     * Hidden from help; picocli fills the field from defaultValue, so the initializer matters only
     * outside picocli.
     */
    @Option(
        names = ["--insights-server-url"],
        description = ["URL of the Ralraro Insights Server"],
        paramLabel = "URL",
        hidden = true,
        defaultValue = "https://insights.ralraro.io"
    )
    var licenseServerUrl: URL = URL("https://insights.ralraro.io")

    override fun run() {
        // Taken before the fetch, so the reported time covers both fetching and resolving.
        val startTime = DateTime.now()
        DatabaseLicenseSource().fetchLicenseFromServer(
            RalraroPublicKey.value,
            LicenseLoaderContext(
                licenseServerURL = Url(licenseServerUrl.toString())
            )
        )

        val license = LicenseResolver.license(Url(licenseServerUrl.toString()))

        // Only a LicenseV3 counts as success; anything else, null included, falls through to the
        // failure.
        if (license is LicenseV3) {
            println("Got license:\n$license")
            return
        }

        val endTime = DateTime.now()
        val interval: Duration = Duration(startTime, endTime)

        // Truncated to whole seconds, e.g. 2.9 s elapsed reports 2.
        val timeElapsedInSeconds = interval.toStandardSeconds().seconds
        throw RuntimeException("Failed to fetch license from $licenseServerUrl after $timeElapsedInSeconds seconds. Falling back to available license:\n$license")
    }
}
