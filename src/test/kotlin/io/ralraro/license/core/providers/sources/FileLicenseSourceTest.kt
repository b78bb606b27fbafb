/*
 * Checks that FileLicenseSource yields null for a missing file and for one holding only
 * whitespace, and the file's text otherwise.
 */
package io.ralraro.license.core.providers.sources

import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertNull

class FileLicenseSourceTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `a missing or blank license file is skipped, a present one is read`() {
        assertNull(FileLicenseSource(File(dir, "missing.txt")).licenseText)
        // Spaces followed by a newline count as blank.
        assertNull(FileLicenseSource(File(dir, "blank.txt").apply { writeText("  \n") }).licenseText)
        assertEquals("text", FileLicenseSource(File(dir, "present.txt").apply { writeText("text") }).licenseText)
    }
}
