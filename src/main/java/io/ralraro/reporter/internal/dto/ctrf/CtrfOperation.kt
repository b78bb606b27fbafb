/*
 * Serializable view of one operation and the ids of its tests.
 */
package io.ralraro.reporter.internal.dto.ctrf

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference
import io.ralraro.reporter.ctrf.model.CtrfReportOperationSource
import io.ralraro.reporter.internal.report.CtrfReportBuilder.CtrfTestWithRecord
import io.ralraro.reporter.internal.util.ObjectMapperHolder

data class CtrfOperation(
    @param:JsonProperty("operation")
    val operation: Map<String, Any?>,

    @param:JsonProperty("tests")
    val tests: List<String?>,
) {
    companion object {
        /**
         * The shared mapper turns the operation into a string-keyed map, so any APIOperation is
         * written without a concrete type. Each record's test id is kept in record order, and it
         * is null where the test has no id.
         */
        fun from(source: CtrfReportOperationSource<*>, records: List<CtrfTestWithRecord<*>>) = CtrfOperation(
            operation = ObjectMapperHolder.mapper.convertValue(source.operation, object : TypeReference<Map<String, Any?>>() {}),
            tests = records.map { it.test.id },
        )
    }
}
