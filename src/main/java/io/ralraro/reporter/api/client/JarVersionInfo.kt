/*
 * Determines the group, artifact and version this code reports itself as. It prefers custom
 * attributes in the manifest of the JAR it was loaded from and otherwise uses the compiled-in
 * VersionInfo constants.
 */
package io.ralraro.reporter.api.client

import io.ralraro.build.reporter.VersionInfo
import java.io.File
import java.util.jar.JarFile
import org.slf4j.Logger
import org.slf4j.LoggerFactory

data class JarVersionInfo(val groupId: String, val artifactId: String, val version: String) {
    companion object {
        private val logger: Logger = LoggerFactory.getLogger(JarVersionInfo::class.java)
        private val fallback = JarVersionInfo(VersionInfo.group, VersionInfo.name, VersionInfo.version)
        /**
         * Computed once when the companion is initialised and never null, since every failure path
         * yields the fallback.
         */
        val INSTANCE: JarVersionInfo = currentVersionInfo()

        private fun currentVersionInfo(): JarVersionInfo {
            return try {
                versionInfoFromCurrentJar() ?: fallback
            } catch (e: Exception) {
                fallback
            }
        }

        fun versionInfoFromCurrentJar(): JarVersionInfo? {
            return try {
                // A null code-source location returns null; a location that is a class directory
                // rather than a JAR makes JarFile throw, which is logged and also yields null.
                val jarPath = this::class.java.protectionDomain.codeSource.location?.toURI()?.path ?: return null

                // use closes the JarFile whether the block returns a value or null.
                JarFile(File(jarPath)).use { jarFile ->
                    val manifest = jarFile.manifest
                    val version = manifest.mainAttributes.getValue("x-ralraro-version")
                    val groupId = manifest.mainAttributes.getValue("x-ralraro-group")
                    val artifactId = manifest.mainAttributes.getValue("x-ralraro-name")

                    // All three attributes must be present and non-blank; one missing value
                    // discards the others, so manifest and fallback values are never mixed.
                    if (version.isNullOrBlank() || groupId.isNullOrBlank() || artifactId.isNullOrBlank())
                        return@use null

                    return@use JarVersionInfo(groupId, artifactId, version)
                }
            } catch (e: Exception) {
                logger.warn("Failed to read version info from current JAR", e)
                return null
            }
        }
    }
}
