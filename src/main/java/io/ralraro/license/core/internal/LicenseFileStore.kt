/*
 * Keeps one license in a single file as a pretty-printed JSON LicenseRecord and reads it back.
 * save always writes version V1 and replaces the whole file. load returns null both when the file
 * is missing and when it cannot be parsed, so callers cannot tell the two apart.
 */
package io.ralraro.license.core.internal

import io.ralraro.license.core.internal.json.ObjectMapperHolder
import io.ralraro.license.core.support.LicenseStatus
import java.io.File
import org.joda.time.DateTime
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class LicenseFileStore(private val file: File) {
    val logger: Logger = LoggerFactory.getLogger(javaClass)

    fun save(
        licenseBase64: String,
        status: LicenseStatus,
        lastValidated: DateTime,
    ) {
        val record = LicenseRecord(
            version = LicenseVersion.V1,
            license = licenseBase64,
            status = status,
            lastValidated = lastValidated
        )
        val json = ObjectMapperHolder.objectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(record)

        logger.debug("Saving license record ({}) to file: {}", json, file.absolutePath)
        // Missing directories are created first, so writing to a new location does not fail.
        file.parentFile.mkdirs()
        file.writeText(json)
    }

    fun load(): LicenseRecord? {
        if (!file.exists()) return null
        return try {
            ObjectMapperHolder.objectMapper().readValue(file.readText(), LicenseRecord::class.java)
        } catch (e: Exception) {
            logger.warn("Unable to read license file: ${file.absolutePath}. Error: ${e.message}")
            null
        }
    }

    fun delete() {
        if (file.exists()) {
            file.delete()
        }
    }
}
