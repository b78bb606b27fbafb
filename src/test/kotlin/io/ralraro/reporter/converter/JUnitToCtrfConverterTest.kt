/*
 * Checks details of JUnit-to-CTRF conversion through CtrfReportGenerator.convert. It covers which
 * status wins, how durations are parsed, suite-name prefixing, unnamed nested suites and the
 * timestamp option.
 */
package io.ralraro.reporter.converter

import io.ralraro.reporter.CtrfReportGenerator
import io.ralraro.reporter.ctrf.model.CtrfTestState.FAILED
import io.ralraro.reporter.model.JUnitToCtrfConvertOptions
import java.io.File
import java.time.Instant
import java.util.Date
import kotlin.test.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class JUnitToCtrfConverterTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `a failure outranks a skip and times are read as rounded milliseconds`() {
        val junit = File(dir, "junit.xml").apply {
            writeText(
                """
                <testsuite name="Pets">
                  <testcase name="both" time="1.2346"><failure/><skipped/></testcase>
                  <testcase name="unreadable" time="n/a"/>
                </testsuite>
                """
            )
        }

        val tests = CtrfReportGenerator.convert(junit).results.tests

        // A case holding both a failure and a skip is reported as failed.
        assertEquals(FAILED, tests[0].status)
        // 1.2346 s is 1234.6 ms, which rounds to 1235, and an unreadable time gives 0.
        assertEquals(listOf(1235L, 0L), tests.map { it.duration })
    }

    @Test
    fun `suite names prefix test names on request and unnamed nested suites take the outer name`() {
        val junit = File(dir, "junit.xml").apply {
            writeText(
                """
                <testsuites><testsuite name="Pets">
                  <testcase name="lists"/>
                  <testsuite><testcase name="finds"/></testsuite>
                </testsuite></testsuites>
                """
            )
        }
        // useSuiteName prefixes each test name with its suite, and the timestamp string becomes
        // the report timestamp.
        val options = JUnitToCtrfConvertOptions(useSuiteName = true, timestamp = "2026-01-02T03:04:05Z")

        val report = CtrfReportGenerator.convert(junit, options)

        // The unnamed inner suite takes the outer name Pets, so its case becomes Pets: finds.
        assertEquals(listOf("Pets: lists", "Pets: finds"), report.results.tests.map { it.name })
        // The timestamp string is read as an ISO instant.
        assertEquals(Date.from(Instant.parse("2026-01-02T03:04:05Z")), report.timestamp)
    }
}
