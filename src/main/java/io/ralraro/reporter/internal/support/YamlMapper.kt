/*
 * Provides the shared YAML mapper for yaml or yml config files, which ignores unknown fields when
 * binding.
 */
package io.ralraro.reporter.internal.support

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory

object YamlMapper {
    val yamlMapper: ObjectMapper = ObjectMapper(YAMLFactory()).apply {
        disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
    }
}
