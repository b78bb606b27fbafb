/*
 * Names the build tool, and its version, that produced a report.
 */
package io.ralraro.reporter.internal.dto.ctrf

import com.fasterxml.jackson.annotation.JsonProperty

data class CtrfBuildReportPublisher(
    @param:JsonProperty("buildName") val buildName: String,
    @param:JsonProperty("buildVersion") val buildVersion: String,
)
