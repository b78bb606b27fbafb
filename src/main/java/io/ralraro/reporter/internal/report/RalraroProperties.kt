/*
 * Holds the parsed inputs of one reporting run; each field defaults to null, so an input not
 * supplied or not read stays absent.
 */
package io.ralraro.reporter.internal.report

import io.ralraro.reporter.ctrf.model.CtrfReport
import io.ralraro.reporter.generated.dto.central_repo.CentralRepoReport

data class RalraroProperties(
    val coverage: CtrfReport? = null,
    val stubUsage: CtrfReport? = null,
    val centralRepoReport: CentralRepoReport? = null,
    val testData: Map<String, Any>? = null,
    val ralraroConfig: Map<String, Any>? = null
)
