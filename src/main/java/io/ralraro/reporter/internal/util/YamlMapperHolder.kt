/*
 * Provides one shared YAML mapper that ignores unknown properties; unlike the JSON mapper it
 * registers no java.time module.
 */
package io.ralraro.reporter.internal.util

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory

object YamlMapperHolder {
    val yamlMapper: ObjectMapper = ObjectMapper(YAMLFactory())
        .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
}
