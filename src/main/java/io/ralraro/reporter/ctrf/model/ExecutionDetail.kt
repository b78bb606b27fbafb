/*
 * Groups CtrfOperation entries under one specification identified by protocol, spec type and name.
 */
package io.ralraro.reporter.ctrf.model

import com.fasterxml.jackson.annotation.JsonProperty
import io.ralraro.reporter.internal.dto.ctrf.CtrfOperation

data class ExecutionDetail(
    @param:JsonProperty("protocol")
    val protocol: String,

    @param:JsonProperty("specType")
    val specType: String,

    @param:JsonProperty("specification")
    val specification: String,

    @param:JsonProperty("operations")
    val operations: List<CtrfOperation>,
) {
    companion object {
        /**
         * Takes the three identifying fields from the config, so one config with two operations
         * gives a single detail that lists both.
         */
        fun from(specConfig: CtrfSpecConfig, operations: List<CtrfOperation>) = ExecutionDetail(
            protocol = specConfig.protocol,
            specType = specConfig.specType,
            specification = specConfig.specification,
            operations = operations,
        )
    }
}
