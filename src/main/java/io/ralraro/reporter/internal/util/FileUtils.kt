/*
 * Reads files as text and parses them with the shared Jackson mappers. readFileText turns a null
 * path into null and a read failure into a logged error plus null. readJson and readJsonMap build
 * on it and throw IllegalArgumentException on bad content, while readConfigMap logs and returns
 * null instead.
 */
package io.ralraro.reporter.internal.util

import com.fasterxml.jackson.core.type.TypeReference
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths

fun readFileText(path: String?): String? {
    return try {
        if (path != null) Files.readString(Paths.get(path)) else null
    } catch (e: Exception) {
        ConsoleLogger.printError("Error reading file: $path ${e.message}")
        null
    }
}

/**
 * reified lets T::class.java name the target type; only the raw class reaches Jackson, so generic
 * arguments of T are lost.
 */
inline fun <reified T> readJson(path: String?): T? {
    val content = readFileText(path) ?: return null
    return try {
        ObjectMapperHolder.mapper.readValue(content, T::class.java)
    } catch (e: Exception) {
        throw IllegalArgumentException(
            "Failed to parse ${T::class.java.simpleName} from $path as valid JSON: ${e.message}",
            e
        )
    }
}

fun readJsonMap(path: String?): Map<String, Any>? {
    val content = readFileText(path) ?: return null
    return try {
        // The anonymous TypeReference keeps the Map<String, Any> type argument available to
        // Jackson at runtime.
        ObjectMapperHolder.mapper.readValue(content, object : TypeReference<Map<String, Any>>() {})
    } catch (e: Exception) {
        throw IllegalArgumentException("Failed to parse JSON object from $path: ${e.message}", e)
    }
}

// Reads the config as YAML for .yaml/.yml files and as JSON otherwise; returns null on failure.
fun readConfigMap(path: String?): Map<String, Any>? {
    if (path == null) return null
    val file = File(path)
    val content = readFileText(path) ?: return null
    return try {
        // Chosen by extension only: config.YML is read as YAML, while config.txt or a file with no
        // extension is read as JSON.
        when (file.extension.lowercase()) {
            "yaml", "yml" -> {
                YamlMapperHolder.yamlMapper.readValue(content, object : TypeReference<Map<String, Any>>() {})
            }

            else -> {
                ObjectMapperHolder.mapper.readValue(content, object : TypeReference<Map<String, Any>>() {})
            }
        }
    } catch (e: Exception) {
        ConsoleLogger.printError("Failed to parse ralraro config from $path as either YAML or JSON: ${e.message}")
        null
    }
}
