/*
 * Reads environment variables and system properties through swappable function variables, and
 * normalises Git ref names.
 */
package io.ralraro.reporter.internal.support

// Replaceable lookups; blank values count as missing.
var envProvider: (String) -> String? = { name -> System.getenv(name)?.takeIf { it.isNotBlank() } }

var propertyProvider: (String) -> String? = { name -> System.getProperty(name)?.takeIf { it.isNotBlank() } }

fun readEnv(name: String): String? = envProvider(name)

fun readProperty(name: String): String? = propertyProvider(name)

/**
 * For example, refs/heads/main becomes main, refs/tags/v1 becomes tags/v1, and a bare name passes
 * through unchanged.
 */
fun stripRefPrefix(name: String): String = when {
    name.startsWith("refs/heads/") -> name.removePrefix("refs/heads/")
    name.startsWith("refs/") -> name.removePrefix("refs/")
    else -> name
}
