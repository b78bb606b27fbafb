/*
 * Turns a JUnit XML result file into a CTRF report and can also write that report as indented
 * JSON. convert parses the file into test cases and passes them to buildReport. buildReport maps
 * each case through toCtrfTest, counts the statuses, estimates start and stop times, and adds
 * tool, environment and report metadata from the options. convertToFile calls convert and then
 * serializes the report with the shared objectMapper.
 */
package io.ralraro.reporter.internal.converter

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import io.ralraro.reporter.internal.junit.JUnitTestCase
import io.ralraro.reporter.internal.xml.JUnitXmlParser
import io.ralraro.reporter.ctrf.model.CtrfEnvironment
import io.ralraro.reporter.ctrf.model.CtrfReport
import io.ralraro.reporter.ctrf.model.CtrfTest
import io.ralraro.reporter.ctrf.model.CtrfTestState
import io.ralraro.reporter.model.JUnitToCtrfConvertOptions
import io.ralraro.reporter.ctrf.model.Results
import io.ralraro.reporter.ctrf.model.Summary
import io.ralraro.reporter.ctrf.model.Tool
import java.io.File
import java.time.Instant
import java.util.Date
import java.util.UUID
import kotlin.math.roundToLong

internal class JUnitToCtrfConverter(
    private val parser: JUnitXmlParser = JUnitXmlParser(),
    private val objectMapper: ObjectMapper = ObjectMapper().apply {
        enable(SerializationFeature.INDENT_OUTPUT)
        /**
         * Dates are written as text, not as numeric epoch timestamps.
         */
        disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
    }
) {

    fun convert(file: File, options: JUnitToCtrfConvertOptions = JUnitToCtrfConvertOptions()): CtrfReport {
        val testCases = parser.parseFile(file)
        return buildReport(testCases, options)
    }

    fun convertToFile(
        file: File,
        outputPath: String,
        options: JUnitToCtrfConvertOptions = JUnitToCtrfConvertOptions()
    ): CtrfReport {
        val report = convert(file, options)
        val output = File(outputPath)
        // parentFile is null for a bare file name, so no directory is created in that case and the
        // file goes to the working directory.
        output.parentFile?.mkdirs()
        val json = objectMapper.writeValueAsString(report)
        output.writeText(json)
        return report
    }

    private fun buildReport(testCases: List<JUnitTestCase>, options: JUnitToCtrfConvertOptions): CtrfReport {
        // An empty parse result fails with IllegalArgumentException rather than producing an empty
        // report.
        require(testCases.isNotEmpty()) { "No test cases found in the provided JUnit XML" }
        val tests = testCases.map { it.toCtrfTest(options.useSuiteName) }

        val passed = tests.count { it.status == CtrfTestState.PASSED }
        val failed = tests.count { it.status == CtrfTestState.FAILED }
        val skipped = tests.count { it.status == CtrfTestState.SKIPPED }
        // toCtrfTest never assigns PENDING or OTHER, so these two counts are always zero.
        val pending = tests.count { it.status == CtrfTestState.PENDING }
        val other = tests.count { it.status == CtrfTestState.OTHER }

        // The start time is worked back from the summed test durations, as if the tests ran one
        // after another. For example, a now of 10000 ms and a total of 2500 ms give a start of
        // 7500.
        val currentTimeMillis = System.currentTimeMillis()
        val totalDuration = tests.sumOf { it.duration }

        val summary = Summary(
            tests = tests.size,
            passed = passed,
            failed = failed,
            skipped = skipped,
            pending = pending,
            other = other,
            start = currentTimeMillis - totalDuration,
            stop = currentTimeMillis,
            suites = options.suiteCount
        )

        val tool = Tool(
            name = options.toolName ?: "ralraro",
            version = options.toolVersion
        )

        // The environment is null when envProps is null or empty.
        val environment = options.envProps?.takeIf { it.isNotEmpty() }?.let { props ->
            CtrfEnvironment(
                reportName = props["reportName"],
                appName = props["appName"],
                appVersion = props["appVersion"],
                osPlatform = props["osPlatform"],
                osRelease = props["osRelease"],
                osVersion = props["osVersion"],
                buildName = props["buildName"],
                buildNumber = props["buildNumber"],
                buildUrl = props["buildUrl"],
                repositoryName = props["repositoryName"],
                repositoryUrl = props["repositoryUrl"],
                commit = props["commit"],
                branchName = props["branchName"],
                testEnvironment = props["testEnvironment"],
                extra = props.filterKeys {
                    it !in setOf(
                        "reportName", "appName", "appVersion", "osPlatform", "osRelease", "osVersion",
                        "buildName", "buildNumber", "buildUrl", "repositoryName",
                        "repositoryUrl", "commit", "branchName", "testEnvironment"
                    )
                }
            )
        }

        val results = Results(tool = tool, summary = summary, tests = tests, environment = environment)
        return CtrfReport(
            results = results,
            reportId = options.reportId ?: UUID.randomUUID().toString(),
            timestamp = Date.from(options.timestamp?.let(Instant::parse) ?: Instant.now()),
            generatedBy = options.generatedBy ?: "Ralraro"
        )
    }

    private fun JUnitTestCase.toCtrfTest(useSuiteName: Boolean): CtrfTest {
        val state = when {
            // A failure or an error outranks skipped, so a case that is both failed and skipped
            // counts as FAILED.
            hasFailure || hasError -> CtrfTestState.FAILED
            skipped -> CtrfTestState.SKIPPED
            else -> CtrfTestState.PASSED
        }
        // Seconds become whole milliseconds. For example, "1.2345" gives 1234.5 and rounds to
        // 1235. Unparseable text gives 0.
        val duration = try {
            (time.toDouble() * 1000).roundToLong()
        } catch (_: NumberFormatException) {
            0L
        }
        // With a suite "Math" and name "adds", the result is "Math: adds". A blank suite leaves
        // the name unchanged.
        val name = if (useSuiteName && suite.isNotBlank()) "$suite: $name" else name
        // A line number that is not numeric becomes null instead of throwing.
        val lineno = this.lineno?.toIntOrNull()
        return CtrfTest(
            name = name,
            status = state,
            duration = duration,
            suite = suite.takeIf { it.isNotBlank() },
            message = failureMessage ?: errorMessage,
            trace = failureTrace ?: errorTrace,
            lineno = lineno,
            file = file
        )
    }
}
