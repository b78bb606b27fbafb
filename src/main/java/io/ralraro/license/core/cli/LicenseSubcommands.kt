/*
 * Supplies the get-license and show-license command objects as subcommands through the
 * CliConfigurer interface.
 */
package io.ralraro.license.core.cli

import io.ralraro.license.core.cli.commands.GetLicenseCommand
import io.ralraro.license.core.cli.commands.ShowLicenseCommand

object LicenseSubcommands : CliConfigurer {
    override fun subcommands(): Array<Any> = arrayOf(GetLicenseCommand(), ShowLicenseCommand())
}
