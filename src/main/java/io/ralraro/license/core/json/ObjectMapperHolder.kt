/*
 * Holds one shared Jackson mapper with Joda date support, dates written as text rather than
 * timestamps, and the JVM default time zone. Auto-detection of fields, getters and setters is off,
 * so only annotated properties bind.
 */
package io.ralraro.license.core.json

import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.PropertyAccessor
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.databind.json.JsonMapper
import com.fasterxml.jackson.datatype.joda.JodaModule
import java.util.TimeZone

object ObjectMapperHolder {
    val objectMapper: ObjectMapper =
        JsonMapper.builder()
            .addModule(JodaModule())
            .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false)
            .defaultTimeZone(
                TimeZone.getDefault()
            ).visibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .build()
}
