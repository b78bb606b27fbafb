/*
 * Defines the top-level picocli command, which adds the standard help and version options and
 * prints its usage to standard output when run.
 */
package io.ralraro.reporter.commands

import picocli.CommandLine.Command
import picocli.CommandLine.Model.CommandSpec
import picocli.CommandLine.Spec

@Command(
    name = "ralraro-reporter",
    versionProvider = VersionProvider::class,
    mixinStandardHelpOptions = true,
    description = ["Ralraro Insights Build Reporter"]
)
class RalraroReporterCommand : Runnable {
    /**
     * picocli injects this before run(), and usage() depends on it.
     */
    @Spec
    lateinit var spec: CommandSpec

    override fun run() {
        spec.commandLine().usage(System.out)
    }
}
