/*
 * Finds a license file by exact name anywhere under a directory tree, passes the first match or
 * null to FileLicenseSource, and describes the outcome.
 */
package io.ralraro.license.core.providers.loader

import java.io.File
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.attribute.BasicFileAttributes

class FileLicenseProvider(private val directory: String = "${System.getProperty("user.dir")}/.ralraro/repos", private val fileName: String = "ralraro-license.txt") : FileLicenseSource(findAll(directory, fileName).firstOrNull()) {
    companion object {
        /**
         * Runs inside the superclass constructor argument, before any instance exists, so it lives
         * in the companion; matches come in walk order, not sorted.
         */
        private fun findAll(directory: String, fileName: String): Array<File> {
            return try {
                Files.find(Paths.get(directory), Integer.MAX_VALUE, { p: Path, a: BasicFileAttributes ->
                    p.fileName.toString() == fileName
                }).map {
                    it.toFile()
                }.toList().toTypedArray()
            } catch(e: NoSuchFileException) {
                emptyArray()
            }
        }
    }

    override fun describe(): String {
        return this.file?.let {
            "license loaded from discovered file: ${it.toURI()}"
        } ?: "no license found (no '$fileName' under '$directory')"
    }
}
