/*
 * Holds the parsed inputs for one reporting run. Each field stays null when its input path was
 * null, and the config also stays null when it could not be read.
 */
package io.ralraro.reporter.internal.parser

import io.ralraro.reporter.internal.dto.CentralRepoReport
import io.ralraro.reporter.internal.dto.RalraroCoverageReport
import io.ralraro.reporter.internal.dto.RalraroStubUsageReport

data class RalraroProperties(
    val coverage: RalraroCoverageReport? = null,
    val stubUsage: RalraroStubUsageReport? = null,
    val centralRepoReport: CentralRepoReport? = null,
    val testData: Map<String, Any?>? = null,
    val ralraroConfig: Map<String, Any?>? = null,
)
