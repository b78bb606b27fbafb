/*
 * Reads optional file paths into text, then into typed objects or generic maps, with readFileText
 * as the shared first step. A null path or a read error becomes null after a logged message. JSON
 * parse errors throw IllegalArgumentException, except in readRalraroConfig, which logs them and
 * returns null.
 */
package io.ralraro.reporter.internal.support

import com.fasterxml.jackson.core.type.TypeReference
import java.nio.file.Files
import java.nio.file.Paths

fun readFileText(path: String?): String? {
    return try {
        // Files.readString decodes the whole file as UTF-8.
        path?.let { Files.readString(Paths.get(it)) }
    } catch (e: Exception) {
        ConsoleLogger.logError("Error reading file: $path ${e.message}")
        null
    }
}

/**
 * Reified so that T's class is available at runtime for Jackson and for the error message.
 */
inline fun <reified T : Any> parseJson(path: String?): T? {
    val text = readFileText(path) ?: return null

    return try {
        val mapper = JsonMapper.jsonMapper
        mapper.readValue(text, T::class.java)
    } catch (e: Exception) {
        throw IllegalArgumentException("Failed to parse ${T::class.java.simpleName} from $path as valid JSON: ${e.message}", e)
    }
}

fun readJsonMap(path: String?): Map<String, Any?>? {
    val text = readFileText(path) ?: return null

    return try {
        JsonMapper.jsonMapper.readValue(text, object : TypeReference<Map<String, Any?>>() {})
    } catch (e: Exception) {
        throw IllegalArgumentException("Failed to parse JSON object from $path: ${e.message}", e)
    }
}

fun readRalraroConfig(path: String?): Map<String, Any?>? {
    // The File object is used only for its extension. For example, config.YML lowercases to yml
    // and goes to YAML, while config.json or a name with no extension goes to JSON.
    val ralraroConfigFile = path?.let { java.io.File(it) } ?: return null

    val text = readFileText(path) ?: return null

    return try {
        val format = ralraroConfigFile.extension.lowercase()
        if (format == "yaml" || format == "yml") {
            YamlMapper.yamlMapper.readValue(text, object : TypeReference<Map<String, Any?>>() {})
        } else {
            JsonMapper.jsonMapper.readValue(text, object : TypeReference<Map<String, Any?>>() {})
        }
    } catch (e: Exception) {
        ConsoleLogger.logError("Failed to parse ralraro config from $path as either YAML or JSON: ${e.message}")
        null
    }
}
