/*
 * Builds picocli's version text by putting the product name before VersionInfo.describe().
 */
package io.ralraro.reporter.commands

import io.ralraro.build.reporter.VersionInfo
import picocli.CommandLine

class VersionProvider : CommandLine.IVersionProvider {
    override fun getVersion(): Array<String> {
        return arrayOf("Ralraro Insights Build Reporter: ${VersionInfo.describe()}")
    }
}
