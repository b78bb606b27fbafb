/*
 * Builds usage reports, each pairing a set of labels with a list of consumption entries, read and
 * written under the JSON keys labels and consumption. Both companion factories turn each label
 * group in a utilization map into one Usage. The first is keyed by product, feature, protocol and
 * context. The second is keyed by workload id and adds the licensee as an extra label.
 */
package io.ralraro.license.core.dto

import com.fasterxml.jackson.annotation.JsonProperty
import io.ralraro.license.core.displayName
import io.ralraro.license.core.support.ProductFeatureProtocolContextKey

data class Usage(
    @param:JsonProperty("labels") @get:JsonProperty("labels") val labels: Collection<String> = emptySet(),
    @param:JsonProperty("consumption") @get:JsonProperty("consumption") val consumption: Collection<Consumption>
) {
    companion object {
        /**
         * Each inner key becomes a Consumption carrying the product name, feature, protocol
         * display name and context, with the Int as its usage count.
         */
        fun fromUtilizationData(data: Map<Labels, Map<ProductFeatureProtocolContextKey, Int>>): List<Usage> =
            data.map { (labels, productFeatureProtocolKey) ->
                Usage(
                    labels = labels.values.distinct(),
                    consumption = productFeatureProtocolKey.map { (key, value) ->
                        Consumption(
                            product = key.product.productName,
                            feature = key.feature,
                            usages = value,
                            protocol = key.protocol.displayName(),
                            context = key.context
                        )
                    }
                )
            }

        fun fromUtilizationData(licensee: String, data: Map<Labels, Map<String, Int>>): List<Usage> {
            return data.map {
                // Adding to a set drops duplicates, so labels {a, acme} plus licensee acme stay
                // {a, acme}.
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
