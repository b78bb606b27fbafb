/*
 * Command-line command that asks RemoteLicenseLoader to load a license from the given server, then
 * reads the license LicenseResolver holds for that same URL. A LicenseV3 is printed. Any other
 * result, null included, ends in an exception reporting the elapsed whole seconds and that result.
 */
package io.ralraro.license.core.providers.loaders

import io.ktor.http.Url
import io.ralraro.license.core.LicenseResolver
import io.ralraro.license.core.LicenseV3
import io.ralraro.license.core.RalraroPublicKey
import io.ralraro.license.core.providers.LicenseLoaderContext
import org.joda.time.DateTime
import org.joda.time.Duration
import picocli.CommandLine
import java.net.URL

@CommandLine.Command(
    name = "get-license",
    mixinStandardHelpOptions = true,
    description = ["Fetch a license from a Ralraro License Server"])
class FetchLicenseCommand: Runnable {
    @CommandLine.Option(
        names = ["--insights-server-url"],
        description = ["URL of the Ralraro Insights Server"],
        paramLabel = "URL",
        hidden = true,
        defaultValue = "https://insights.example")
    /**
     * This default matches the option's defaultValue, and picocli injects the option value before
     * run.
     */
    var licenseServerUrl: URL = URL("https://insights.example")

    override fun run() {
        val startTime = DateTime.now()

        RemoteLicenseLoader().load(publicKey = RalraroPublicKey.value, context = LicenseLoaderContext(
            licenseServerURL = Url(licenseServerUrl.toString()),
        ))

        // Both calls convert the same URL to a Ktor Url, so the lookup uses the address just
        // loaded from.
        when (val license = LicenseResolver.license(Url(licenseServerUrl.toString()))) {
            is LicenseV3 -> {
                val message =
                    "Got license:\n" + license

                println(message)
            }
            else -> {
                val endTime = DateTime.now()
                // Whole seconds are truncated: 2.9 seconds reports 2.
                val duration = Duration(startTime, endTime).toStandardSeconds().seconds

                throw RuntimeException("Failed to fetch license from $licenseServerUrl after $duration seconds. Falling back to available license:\n${license}")
            }
        }
    }
}

fun main() {
    // Passing only "--help" makes picocli print the usage text and return without calling run.
    CommandLine(FetchLicenseCommand()).execute("--help")
}
