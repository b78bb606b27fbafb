/*
 * A record with an id and an optional repository and branch, which converts to one CTRF test.
 */
package io.ralraro.reporter.ctrf.model

interface CtrfReportRecord {
    val id: String
    val repository: String?
    val branch: String?

    fun toCtrfReportTest(): CtrfTestBase<*>
}
