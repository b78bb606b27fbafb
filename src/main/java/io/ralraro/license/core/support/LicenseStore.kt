/*
 * Persists one license record as pretty-printed JSON in a single file, stamped with
 * LicenseVersion.V1 and the last validation time. save overwrites the file, read returns null when
 * the file is missing or unreadable, and delete removes it.
 */
package io.ralraro.license.core.support

import io.ralraro.commons.logging.RalraroLogger
import io.ralraro.license.core.issuance.JsonSupport
import org.joda.time.DateTime
import java.io.File

class LicenseStore(private val file: File) {
    val logger: RalraroLogger = RalraroLogger.getLogger(this::class.java)

    fun save(licenseValue: String, status: LicenseStatus, dateTime: DateTime) {
        val record = LicenseRecord(
            version = LicenseVersion.V1,
            license = licenseValue,
            status = status,
            lastValidated = dateTime
        )

        val json = JsonSupport.objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(record)
        logger.debug("Saving license record ($json) to file: ${file.absolutePath}")
        // Creates missing parent directories so that the first save into a new directory succeeds.
        file.parentFile.mkdirs()
        file.writeText(json)
    }

    fun read(): LicenseRecord? {
        if (!file.exists()) return null

        return try {
            val json = file.readText()
            JsonSupport.objectMapper.readValue(json, LicenseRecord::class.java)
        } catch (e: Exception) {
            logger.warn("Unable to read license file: ${file.absolutePath}. Error: ${e.message}")
            return null
        }
    }

    fun delete() {
        if (file.exists()) {
            file.delete()
        }
    }
}
