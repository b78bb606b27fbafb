/*
 * Holds the top-level CTRF document that Jackson reads and writes, with the results plus format,
 * version and optional metadata.
 */
package io.ralraro.reporter.ctrf.model

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Date

/**
 * NON_NULL leaves unset reportId, timestamp, generatedBy and extra out of the JSON instead of
 * writing them as null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class CtrfReport(
    @param:JsonProperty("results")
    val results: Results,

    @param:JsonProperty("reportFormat")
    val reportFormat: String = "CTRF",

    @param:JsonProperty("specVersion")
    val specVersion: String = "1.0.0",

    @param:JsonProperty("reportId")
    val reportId: String? = null,

    @param:JsonProperty("timestamp")
    val timestamp: Date? = null,

    @param:JsonProperty("generatedBy")
    val generatedBy: String? = null,

    @param:JsonProperty("extra")
    val extra: Map<String, Any>? = null,
)
