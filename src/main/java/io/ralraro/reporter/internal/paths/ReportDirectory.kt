/*
 * Gives the relative path build/reports/ralraro, which is resolved against the working directory;
 * both functions return it.
 */
package io.ralraro.reporter.internal.paths

import java.nio.file.Path
import java.nio.file.Paths

object ReportDirectory {
    fun defaultPath(): Path = Paths.get("build", "reports", "ralraro")

    fun defaultDirectory(): Path = defaultPath()
}
