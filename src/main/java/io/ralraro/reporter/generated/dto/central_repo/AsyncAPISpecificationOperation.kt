/*
 * Describes one AsyncAPI operation by name, channel and action, all nullable. Each with-method
 * returns a changed copy and leaves the receiver as it was, so the result must be kept.
 */
package io.ralraro.reporter.generated.dto.central_repo

import com.fasterxml.jackson.annotation.JsonProperty

data class AsyncAPISpecificationOperation(
    @param:JsonProperty("operation")
    val operation: String? = null,

    @param:JsonProperty("channel")
    val channel: String? = null,

    @param:JsonProperty("action")
    val action: String? = null,
) {
    fun withOperation(operation: String) = copy(operation = operation)

    fun withChannel(channel: String) = copy(channel = channel)

    fun withAction(action: String) = copy(action = action)
}
