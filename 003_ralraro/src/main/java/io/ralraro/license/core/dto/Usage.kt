package io.ralraro.license.core.dto

import com.fasterxml.jackson.annotation.JsonProperty
import io.ralraro.license.core.displayName
import io.ralraro.license.core.status.ProductFeatureProtocolContextKey

data class Usage(
    @JsonProperty("labels") val labels: Collection<String> = emptySet(),
    @JsonProperty("consumption") val consumption: Collection<Consumption>
) {
    companion object {
        fun fromUtilizationData(data: Map<Labels, Map<ProductFeatureProtocolContextKey, Int>>): List<Usage> =
            data.map { (labels, productFeatureProtocolKey) ->
                Usage(
                    labels = labels.values.distinct(),
                    consumption = productFeatureProtocolKey.map { (key, value) ->
                        Consumption(
                            product = key.productType.productName,
                            feature = key.feature,
                            usages = value,
                            protocol = key.protocols.displayName(),
                            context = key.context
                        )
                    }
                )
            }
    }
}
