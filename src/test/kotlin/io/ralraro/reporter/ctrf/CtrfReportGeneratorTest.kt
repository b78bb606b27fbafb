/*
 * Builds CTRF reports from coverage and backward-compatibility operations using small test
 * doubles. It checks the summary, the environment and the per-spec execution details.
 * HttpOperation supplies the operation fields, and TestRecord serves as both record kinds, turning
 * itself into a passed or failed CTRF test. A generated report also survives a JSON round trip
 * through the shared mapper.
 */
package io.ralraro.reporter.ctrf

import io.ralraro.reporter.ctrf.model.BccReportOperation
import io.ralraro.reporter.ctrf.model.CoverageReportOperation
import io.ralraro.reporter.ctrf.model.CtrfBackwardCompatibilityRecord
import io.ralraro.reporter.ctrf.model.CtrfReport
import io.ralraro.reporter.ctrf.model.CtrfSpecConfig
import io.ralraro.reporter.ctrf.model.CtrfTestBase
import io.ralraro.reporter.ctrf.model.CtrfTestResultRecord
import io.ralraro.reporter.ctrf.model.CtrfTestState
import io.ralraro.reporter.internal.dto.operation.APIOperation
import io.ralraro.reporter.internal.util.ObjectMapperHolder
import kotlin.test.assertEquals
import org.junit.jupiter.api.Test

/**
 * Its path and method come out as the operation's map in the execution details.
 */
data class HttpOperation(val path: String, val method: String) : APIOperation

/**
 * Each record becomes a test in suite api lasting 5. Its name and id are both the record id, and
 * the passed flag decides its state.
 */
data class TestRecord(override val id: String, val passed: Boolean) : CtrfTestResultRecord, CtrfBackwardCompatibilityRecord {
    /**
     * The repository value ends in pets.git, which gives the environment's repository name pets.
     */
    override val repository = "https://git.example/org/pets.git"
    override val branch = "main"
    override fun toCtrfReportTest() =
        CtrfTestBase<Unit>(id, if (passed) CtrfTestState.PASSED else CtrfTestState.FAILED, 5, id = id, suite = "api")
}

class CtrfReportGeneratorTest {
    private val pets = CtrfSpecConfig("http", "openapi", "specs/pets.yaml")
    private val orders = CtrfSpecConfig("http", "openapi", "specs/orders.yaml")

    @Test
    fun `generate builds a report from coverage operations`() {
        val operations = listOf(
            CoverageReportOperation(HttpOperation("/pets", "GET"), pets, listOf(TestRecord("t1", true), TestRecord("t2", false))),
        )

        val report = CtrfReportGenerator.generate(operations, listOf(pets), 1000, 2000, mapOf("run" to "nightly"), "Ralraro")

        // Two records give two tests, one passed and one failed, under one suite.
        with(report.results.summary) { assertEquals(listOf(2, 1, 1, 1), listOf(tests, passed, failed, suites)) }
        assertEquals("pets", report.results.environment?.repositoryName)
        val operation = report.results.summary.executionDetails!!.details.single().operations.single()
        // The operation's properties appear as a name-to-value map.
        assertEquals(mapOf("path" to "/pets", "method" to "GET"), operation.operation)
        assertEquals(listOf("t1", "t2"), operation.tests)
        val json = ObjectMapperHolder.mapper.writeValueAsString(report)
        // Writing and reading back must give an equal report.
        assertEquals(report, ObjectMapperHolder.mapper.readValue(json, CtrfReport::class.java))
    }

    @Test
    fun `generateBccReport builds a report from backward compatibility operations`() {
        val operations = listOf(BccReportOperation(HttpOperation("/pets", "GET"), pets, listOf(TestRecord("b1", false))))

        val report = CtrfReportGenerator.generateBccReport(operations, listOf(pets), emptyMap(), "Ralraro", 1, 2)

        // The single failing record shows up as one failed test.
        assertEquals(1, report.results.summary.failed)
        // Backward-compatibility details list the record ids per operation, just as coverage
        // details do.
        assertEquals(listOf("b1"), report.results.summary.executionDetails!!.details.single().operations.single().tests)
    }

    @Test
    fun `execution details follow each listed spec once, matching operations by spec path`() {
        val operations = listOf(
            CoverageReportOperation(HttpOperation("/pets", "GET"), pets, listOf(TestRecord("t1", true))),
            CoverageReportOperation(HttpOperation("/orders", "POST"), orders, listOf(TestRecord("t2", true), TestRecord("t1", true))),
            CoverageReportOperation(HttpOperation("/users", "GET"), pets.copy(specType = "asyncapi"), listOf(TestRecord("t3", true))),
        )
        // The absolute form of the orders path still matches operations tied to the relative spec,
        // by its trailing segments.
        val absoluteOrders = orders.copy(specification = "/work/repo/specs/orders.yaml")

        // pets is listed twice but yields only one detail entry.
        val report = CtrfReportGenerator.generate(operations, listOf(pets, absoluteOrders, pets), 0, 0, emptyMap(), "Ralraro")

        val details = report.results.summary.executionDetails!!.details
        // Details follow the order of the spec list and keep each listed path as given.
        assertEquals(listOf("specs/pets.yaml", "/work/repo/specs/orders.yaml"), details.map { it.specification })
        // The asyncapi operation on the pets path is left out because its spec type differs.
        // Orders' tests come out as t1, t2 though given as t2, t1.
        assertEquals(listOf(listOf("t1"), listOf("t1", "t2")), details.map { it.operations.single().tests })
        // t1 appears under two operations but is counted once. t3 still counts, although its
        // operation has no detail entry, giving 3.
        assertEquals(3, report.results.summary.tests)
    }
}
