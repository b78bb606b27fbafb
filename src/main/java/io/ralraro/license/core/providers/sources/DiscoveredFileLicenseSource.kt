/*
 * Walks the whole tree under rootDir when the object is built and passes the first file with the
 * given name to FileBasedLicenseSource. The search runs once, inside the superclass constructor
 * call, so files added later are not seen.
 */
package io.ralraro.license.core.providers.sources

import io.ralraro.license.core.providers.local.RECURSIVE_FILE_LICENSE_PRIORITY

import java.io.File
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path
import java.nio.file.Paths

class DiscoveredFileLicenseSource(
    private val rootDir: String = "${System.getProperty("user.dir")}/.ralraro/repos",
    private val fileName: String = "ralraro-license.txt",
    priority: Int = RECURSIVE_FILE_LICENSE_PRIORITY
) : FileBasedLicenseSource(findFirstInDirectory(rootDir, fileName)) {

    companion object {
        private fun findFirstInDirectory(rootDir: String, fileName: String): File? = find(rootDir, fileName).firstOrNull()

        /**
         * Matches the exact file name at any depth; a missing rootDir gives an empty array, which
         * leaves the source with a null file.
         */
        private fun find(rootDir: String, fileName: String): Array<File> {
            return try {
                Files.find(Paths.get(rootDir), Int.MAX_VALUE,
                    { itemPath, _ -> itemPath.fileName.toString() == fileName }
                ).map(Path::toFile).toList().toTypedArray()
            } catch (e: NoSuchFileException) {
                emptyArray()
            }
        }
    }

    override fun describe(): String =
        "Recursively searches for the first '$fileName' file under '$rootDir' and provides its license content"
}
