/*
 * Exposes JVM system properties as a hoplite configuration source, turning their string entries
 * into a config node tree.
 */
package io.ralraro.license.core.support

import com.sksamuel.hoplite.ConfigFailure
import com.sksamuel.hoplite.Node
import com.sksamuel.hoplite.PropertySource
import com.sksamuel.hoplite.PropertySourceContext
import com.sksamuel.hoplite.Undefined
import com.sksamuel.hoplite.fp.Validated
import com.sksamuel.hoplite.fp.valid
import com.sksamuel.hoplite.parsers.toNode

class SystemPropertySource : PropertySource {
    override fun node(context: PropertySourceContext): Validated<ConfigFailure, Node> {
        val all = System.getProperties()
        // Entries that are not String pairs are dropped by the mapper.
        val stringProperties = PropertiesMapper.toStringMap(all)

        // With no string properties, Undefined is returned as a valid result instead of an empty
        // node.
        if (stringProperties.isEmpty()) return Undefined.valid()

        return stringProperties.toNode("").valid()
    }

    override fun source(): String = "System Properties"
}
