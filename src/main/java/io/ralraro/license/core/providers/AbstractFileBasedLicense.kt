/*
 * Supplies license text from an optional file: a null or nonexistent file yields null text, and
 * the description reports which case applies.
 */
package io.ralraro.license.core.providers

import java.io.File

abstract class AbstractFileBasedLicense(val file: File?, priority: Int) : LicenseProvider(priority) {
    override fun getDescribe(): String? {
        return if (file == null) {
            "No file provided"
        } else if (!file.exists()) {
            "File does not exist: ${file.toURI()}"
        } else {
            "File exists: ${file.toURI()}"
        }
    }

    override fun getLicenseText(): String? {
        // The text is read with Kotlin's default UTF-8 charset.
        if (file != null && file.exists()) return file.readText()
        return null
    }
}
