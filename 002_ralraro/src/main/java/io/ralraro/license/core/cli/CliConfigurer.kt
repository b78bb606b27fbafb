package io.ralraro.license.core.cli

import io.ralraro.license.core.cli.commands.CommandListRenderer
import picocli.CommandLine

interface CliConfigurer {
    fun subcommands(): Array<Any>

    fun configure(cmdLine: CommandLine) {
        subcommands().forEach { cmdLine.addSubcommand(it) }

        cmdLine.helpSectionMap.remove("commandListHeading")
        cmdLine.helpSectionMap["commandList"] = CommandListRenderer()
    }
}
