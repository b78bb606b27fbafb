package io.ralraro.license.core.cli

import io.ralraro.license.core.cli.commands.CommandListRenderer
import picocli.CommandLine

/**
 * contract that license module CLI implementers need to implement.
 * The cli configuration can use this contract to set up your cli commands
 */
interface CliConfigurer {

    /**
     * license cli command
     */
    fun subcommands(): Array<Any>

    /**
     * configure CommandLine to pick up exposed subcommands with standard help sections.
     */
    fun configure(cmdLine: CommandLine) {
        // Each object returned by subcommands() is registered as a picocli subcommand.
        subcommands().forEach {
            cmdLine.addSubcommand(it)
        }
        //this will suppress "commands" detail in beneath description/header
        cmdLine.helpSectionMap.remove("commandListHeading")
        // CommandListRenderer produces the command list section in place of picocli's default
        // listing.
        cmdLine.helpSectionMap["commandList"] = CommandListRenderer()
    }
}
