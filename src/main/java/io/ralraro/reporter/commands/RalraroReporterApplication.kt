/*
 * Entry point for the reporter CLI. It sets picocli's usage width to auto, forwards
 * java.util.logging output through JULForwarder, builds the root command and attaches
 * ReporterSubcommands, then prints the version banner. With no arguments it prints usage and
 * returns; otherwise it runs picocli and exits with picocli's exit code.
 */
package io.ralraro.reporter.commands

import io.ralraro.build.reporter.JULForwarder
import picocli.CommandLine
import kotlin.system.exitProcess

class RalraroReporterApplication {
    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            configureUsageWidth()

            forwardJulLogging()

            val commandLine = CommandLine(RalraroReporterCommand())

            ReporterSubcommands.configure(commandLine)

            val hasVersionFlag = args.any { it == "-V" || it == "--version" }
            if (!hasVersionFlag) {
                commandLine.printVersionHelp(System.out)
                println()
            }

            if (args.isEmpty()) {
                commandLine.usage(System.out)
                return
            }
            exitProcess(commandLine.execute(*args))
        }

        private fun configureUsageWidth() {
            System.setProperty("picocli.usage.width", "auto")
        }

        private fun forwardJulLogging() {
            JULForwarder.forward()
        }
    }
}
