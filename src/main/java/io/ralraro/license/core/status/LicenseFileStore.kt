/*
 * Keeps one license record as pretty-printed JSON in a single file, which can be read back or
 * removed. save replaces the whole file, load returns null for a missing or unreadable file, and
 * delete does nothing when the file is absent.
 */
package io.ralraro.license.core.status

import io.ralraro.commons.logging.RalraroLogger
import io.ralraro.license.core.issuance.JsonSupport.objectMapper
import io.ralraro.license.core.support.LicenseRecord
import io.ralraro.license.core.support.LicenseStatus
import io.ralraro.license.core.support.LicenseVersion
import org.joda.time.DateTime
import java.io.File

internal class LicenseFileStore(private val file: File) {
    val logger = RalraroLogger.getLogger(LicenseFileStore::class.java)

    fun save(
        key: String,
        status: LicenseStatus,
        dateTime: DateTime
    ) {
        // Every saved record is tagged LicenseVersion.V1, whatever the caller passes.
        val record = LicenseRecord(LicenseVersion.V1, key, status, dateTime)
        val serializedRecord = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(record)

        logger.debug("Saving license record ($serializedRecord) to file: ${file.absolutePath}")
        // Missing parent directories are created first so that writing into a new directory
        // succeeds.
        file.parentFile.mkdirs()
        file.writeText(serializedRecord)
    }

    fun load(): LicenseRecord? {
        if(!file.exists()) return null
        return try {
            objectMapper.readValue(file.readText(), LicenseRecord::class.java)
        } catch(e: Exception) {
            logger.warn("Unable to read license file: ${file.absolutePath}. Error: ${e.message}")
            return null
        }
    }

    fun delete() {
        if(!file.exists()) return
        file.delete()
    }
}
