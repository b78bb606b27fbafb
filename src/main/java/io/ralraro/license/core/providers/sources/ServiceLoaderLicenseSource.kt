/*
 * Finds a license path through LicenseConfigValuesProvider implementations registered with
 * ServiceLoader, then reads that file as a file-based source. Discovery runs while the constructor
 * arguments are built. A configured path that cannot be resolved therefore throws
 * LicenseLoadException at construction instead of being skipped.
 */
package io.ralraro.license.core.providers.sources

import io.ralraro.license.core.LicenseLoadException
import io.ralraro.license.core.providers.LicenseConfigValuesProvider
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.ServiceLoader

class ServiceLoaderLicenseSource : FileBasedLicenseSource(
    discoverLicenseFile()
){
    companion object {
        fun discoverLicenseFile(): File? {
            for (provider in ServiceLoader.load(LicenseConfigValuesProvider::class.java)) {
                // The first provider whose path resolves to a file wins; a null path moves on to
                // the next provider.
                provider.licensePath().toLicenseFile()?.let { return it }
            }
            return null
        }

        fun Path?.toLicenseFile(): File? {
            if (this == null) return null
            // toRealPath follows symlinks and fails for a path that does not exist; any such
            // failure becomes a LicenseLoadException.
            val path = try {
                this.toRealPath()
            } catch (e: Exception) {
                throw LicenseLoadException("Ralraro is unable to access the license file at path: $this (error was: $e)")
            }
            return when {
                Files.isRegularFile(path) -> path.toFile()
                // A directory must contain ralraro-license.txt, otherwise this throws; a path that
                // is neither a regular file nor a directory throws as well.
                Files.isDirectory(path) -> path.resolve("ralraro-license.txt").toFile().let { if (it.exists()) it else null }
                    ?: throw LicenseLoadException("Ralraro cannot find a license file named ralraro-license.txt in directory: $path")
                else -> throw LicenseLoadException("Ralraro cannot find a license file at path: $this")
            }
        }
    }
}
