/*
 * Supplies the CLI's subcommands: SendReportCommand first, then every command that
 * LicenseSubcommands provides.
 */
package io.ralraro.reporter.commands

import io.ralraro.license.core.cli.CliConfigurer
import io.ralraro.license.core.cli.LicenseSubcommands

object ReporterSubcommands : CliConfigurer {
    override fun subcommands(): Array<Any> = arrayOf(SendReportCommand(), *LicenseSubcommands.subcommands())
}
