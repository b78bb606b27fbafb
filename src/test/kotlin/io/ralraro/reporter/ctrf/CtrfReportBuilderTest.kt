/*
 * Checks the isSamePath extension. Two files count as the same after . segments are normalised
 * away, or when a relative path matches the trailing segments of the other, in either direction.
 */
package io.ralraro.reporter.ctrf

import io.ralraro.reporter.internal.report.CtrfReportBuilder.isSamePath
import java.io.File
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test

class CtrfReportBuilderTest {
    @Test
    fun `isSamePath matches normalised paths and a relative path against the end of another`() {
        assertTrue(File("specs/./pets.yaml").isSamePath(File("specs/pets.yaml")))
        assertTrue(File("/repo/module/specs/pets.yaml").isSamePath(File("specs/pets.yaml")))
        assertTrue(File("pets.yaml").isSamePath(File("/repo/specs/pets.yaml")))
        // Two relative paths also match when one is a suffix of the other.
        assertTrue(File("specs/pets.yaml").isSamePath(File("module/specs/pets.yaml")))
        // The same file name in different directories does not match.
        assertFalse(File("/repo/a/pets.yaml").isSamePath(File("/repo/b/pets.yaml")))
        // Paths with different file names never match.
        assertFalse(File("/repo/specs/pets.yaml").isSamePath(File("orders.yaml")))
    }
}
