/*
 * Copies the string-valued entries of a Properties object into an insertion-ordered map.
 */
package io.ralraro.license.core.support

import java.util.Properties

object PropertiesMapper {
    private fun copyToMap(properties: Properties): Map<String, String> {
        val out = linkedMapOf<String, String>()
        // stringPropertyNames skips entries whose key or value is not a String.
        properties.stringPropertyNames().forEach { key ->
            out[key] = properties.getProperty(key)
        }
        return out
    }

    fun toStringMap(properties: Properties): Map<String, String> = copyToMap(properties)
}
