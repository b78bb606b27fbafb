package io.ralraro.license.core.cli

object LicenseSubcommands : CliConfigurer {

    override fun subcommands(): Array<Any> {
        return arrayOf(
            FetchLicenseCommand(),
            ShowLicenseCommand()
        )
    }
}
