/*
 * Converts JUnit XML files to CTRF with CtrfReportGenerator and checks both the saved file and the
 * refusals. convertAndSave returns the report it writes, so reading the file back must give an
 * equal object. convert refuses a file without test cases, and a file with an unknown root
 * element.
 */
package io.ralraro.reporter

import io.ralraro.reporter.ctrf.model.CtrfReport
import io.ralraro.reporter.ctrf.model.CtrfTestState.FAILED
import io.ralraro.reporter.ctrf.model.CtrfTestState.PASSED
import io.ralraro.reporter.ctrf.model.CtrfTestState.SKIPPED
import io.ralraro.reporter.internal.util.ObjectMapperHolder
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class CtrfReportGeneratorTest {
    @TempDir
    lateinit var dir: File

    /**
     * Writes the given XML under the temporary directory and returns the file.
     */
    private fun xml(name: String, text: String) = File(dir, name).apply { writeText(text) }

    @Test
    fun `convertAndSave writes a JUnit file as a CTRF report`() {
        val junit = xml(
            "junit.xml", """
            <testsuites><testsuite name="Pets">
              <testcase name="lists" time="0.25"/>
              <testcase name="adds" time="1"><failure message="expected 201">trace</failure></testcase>
              <testcase name="deletes" time="0.1"><error message="refused"/></testcase>
              <testcase name="updates"><skipped/></testcase>
              <testsuite name="Search"><testcase name="finds" time="0.5"/></testsuite>
            </testsuite></testsuites>
            """
        )
        // The ctrf subdirectory does not exist yet, so the successful read below shows that
        // convertAndSave creates it.
        val output = File(dir, "ctrf/ctrf-report.json")

        val report = CtrfReportGenerator.convertAndSave(junit, output.path)

        val saved = ObjectMapperHolder.mapper.readValue(output, CtrfReport::class.java)
        assertEquals(report, saved)
        // There are five cases: lists and the nested finds pass, adds (failure) and deletes
        // (error) both count as failed, and updates is skipped. That gives 5, 2, 2 and 1.
        with(saved.results.summary) { assertEquals(listOf(5, 2, 2, 1), listOf(tests, passed, failed, skipped)) }
        // Tests keep document order, with the nested suite's case last.
        assertEquals(listOf(PASSED, FAILED, FAILED, SKIPPED, PASSED), saved.results.tests.map { it.status })
        // A failure's message attribute becomes the test's message.
        assertEquals("expected 201", saved.results.tests[1].message)
        assertEquals("Search", saved.results.tests.last().suite)
    }

    @Test
    fun `a file without test cases or with another root is refused`() {
        val empty = xml("empty.xml", """<testsuite name="Empty"/>""")
        val other = xml("other.xml", """<results><testcase name="x"/></results>""")

        // A lone suite with no test cases is refused with IllegalArgumentException.
        assertThrows<IllegalArgumentException> { CtrfReportGenerator.convert(empty) }
        // An unknown root is refused with a message naming the element.
        val error = assertThrows<Exception> { CtrfReportGenerator.convert(other) }
        assertTrue(error.message!!.contains("Unsupported root element: results"))
    }
}
