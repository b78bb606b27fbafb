/*
 * Wraps a list of ExecutionDetail that Jackson reads and writes as a bare JSON array, not as an
 * object.
 */
package io.ralraro.reporter.ctrf.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue

data class ExecutionDetails @JsonCreator(mode = JsonCreator.Mode.DELEGATING) constructor(
    @get:JsonValue
    val details: List<ExecutionDetail>,
)
