/*
 * Checks that mapFilePath rewrites the file path of a SourceLocation and of each location in its
 * via list. All other fields stay as they were.
 */
package io.ralraro.core

import org.junit.jupiter.api.Test
import kotlin.test.assertEquals

class SourceLocationTest {
    @Test
    fun `mapFilePath maps the location and every location it came via`() {
        val location = SourceLocation("specs/api.yaml", 3, 5, "/paths", via = listOf(SourceLocation("specs/common.yaml", 1, 1, "/components")))

        val mapped = location.mapFilePath { "base/$it" }

        assertEquals(listOf("base/specs/api.yaml", "base/specs/common.yaml"), listOf(mapped.filePath, mapped.via.single().filePath))
        // Copying the original with only the mapped paths swapped in proves that line, column and
        // pointer pass through unchanged.
        assertEquals(location.copy(filePath = mapped.filePath, via = mapped.via), mapped)
    }
}
