package io.ralraro.license.core.dto

import com.fasterxml.jackson.annotation.JsonProperty
import io.ralraro.license.core.Labels

data class Usage(
    @JsonProperty("labels")
    val labels: Collection<String> = emptySet(),
    @JsonProperty("consumption")
    val consumption: Collection<Consumption>
) {
    companion object {
        fun fromUtilizationData(licensee: String, data: Map<Labels, Map<String, Int>>): List<Usage> {
            return data.map {
                val labels = it.key.values + licensee
                Usage(
                    labels.distinct(),
                    it.value.map { (workloadId, apiCallCount) ->
                        Consumption(workloadId, apiCallCount)
                    }
                )
            }
        }
    }
}
