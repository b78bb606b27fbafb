/*
 * A shared view of one operation, its spec config and its records, covariant in the record type.
 */
package io.ralraro.reporter.ctrf.model

import io.ralraro.reporter.internal.dto.operation.APIOperation

interface CtrfReportOperationSource<out Record : CtrfReportRecord> {
    val operation: APIOperation
    val specConfig: CtrfSpecConfig
    val tests: List<Record>
}
