/*
 * Pairs one API operation and its spec config with the backward-compatibility records gathered for
 * it, as a CtrfReportOperationSource.
 */
package io.ralraro.reporter.ctrf.model

import io.ralraro.reporter.internal.dto.operation.APIOperation

data class BccReportOperation<out Operation : APIOperation, out Record : CtrfBackwardCompatibilityRecord>(
    override val operation: Operation,
    override val specConfig: CtrfSpecConfig,
    override val tests: List<Record>,
) : CtrfReportOperationSource<Record>
