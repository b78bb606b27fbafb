/*
 * Provides one shared Jackson JSON mapper that supports Java time types.
 */
package io.ralraro.reporter.internal.support

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule

object JsonMapper {
    val jsonMapper: ObjectMapper = ObjectMapper().apply {
        registerModule(JavaTimeModule())

        // ignore unknown fields
        disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        // Java time values are written as text rather than as numeric timestamps.
        disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
    }
}
