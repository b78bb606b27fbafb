/*
 * Reads license text from a file that subclasses supply, which may be null. readText checks in
 * turn that the path is set, the file exists, is a regular file, is readable and has non-blank
 * content. The first check that fails logs its reason and returns null, and only an unreadable
 * file logs at warn level. describe reports the file URI when the file exists, and a fixed
 * not-found message otherwise.
 */
package io.ralraro.license.core.providers.loader

import java.io.File

abstract class FileLicenseSource(val file: File?) : LicenseSource() {
    override fun describe(): String? = if (file?.exists() == true) file.toURI().toString() else "no license found (file path not set or file is not found or is empty)"

    override fun readText(): String? {
        val current = file ?: run {
            logger.debug("Skipping {} because file path is not set.", this::class.java.simpleName)
            return null
        }

        if (!current.exists()) {
            logger.debug("Skipping {} because file does not exist: {}", this::class.java.simpleName, current.absolutePath)
            return null
        }

        if (!current.isFile) {
            logger.debug("Skipping {} because path is not a regular file: {}", this::class.java.simpleName, current.absolutePath)
            return null
        }

        if (!current.canRead()) {
            logger.warn("Skipping {} because file is not readable: {}", this::class.java.simpleName, current.absolutePath)
            return null
        }

        // Kotlin's readText decodes as UTF-8 by default, and an I/O error here propagates to the
        // caller.
        val text = current.readText()

        if (text.isBlank()) {
            logger.debug("Skipping {} because file is empty: {}", this::class.java.simpleName, current.absolutePath)
            return null
        }

        logger.debug("Read license text from file: {}", current.absolutePath)

        return text
    }

    override fun getSourceLocation(): String? = file?.absolutePath
}
