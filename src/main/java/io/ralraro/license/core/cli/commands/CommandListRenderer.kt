/*
 * Renders the help section that lists subcommands, with one block per category read from each
 * command class's Category annotation. render groups the help's subcommand entries by category,
 * then writes each group as a heading followed by picocli's command list.
 */
package io.ralraro.license.core.cli.commands

import io.ralraro.license.core.cli.Category
import picocli.CommandLine

class CommandListRenderer : CommandLine.IHelpSectionRenderer {
    override fun render(help: CommandLine.Help): String {
        // With no subcommands the section is empty, so no bare heading is printed.
        if (help.commandSpec().subcommands().isEmpty()) return ""

        val builder = StringBuilder()
        val groupedCommands = groupByCategory(help)

        groupedCommands.forEach { (category, commands) ->
            builder.append(renderSection(category, commands, help))
        }

        return builder.toString()
    }

    /**
     * The key is the first Category value on the command object's class, or null when there is no
     * user object or annotation, so all such commands share one null group; groups come out in the
     * order their first command appears.
     */
    private fun groupByCategory(help: CommandLine.Help): Map<String?, MutableMap<String, CommandLine.Help>> {
        return help.subcommands().entries
            .groupBy(
                { it.value.commandSpec().userObject()?.javaClass?.annotations?.filterIsInstance<Category>()?.firstOrNull()?.value },
                { it.key to it.value }
            )
            .mapValues { (_, entries) -> entries.toMap().toMutableMap() }
            .toMutableMap()
    }

    private fun renderSection(title: String?, commands: Map<String, CommandLine.Help>, help: CommandLine.Help): String {
        // A null or blank category falls back to a plain "Commands:" heading; LICENSE_MANAGEMENT
        // gives "License management commands:".
        val heading = if (title.isNullOrBlank()) {
            "\nCommands:\n"
        } else {
            "\n$title commands:\n"
        }

        return help.createHeading(heading) + help.commandList(commands)
    }
}
