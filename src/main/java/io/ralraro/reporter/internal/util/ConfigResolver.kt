/*
 * Looks up environment variables and system properties through replaceable resolver functions that
 * treat blank values as absent.
 */
package io.ralraro.reporter.internal.util

var envResolver: (String) -> String? = { name ->
    System.getenv(name)?.takeIf { it.isNotBlank() }
}
var propertyResolver: (String) -> String? = { name ->
    System.getProperty(name)?.takeIf { it.isNotBlank() }
}

fun getEnv(name: String): String? = envResolver(name)

fun getProperty(name: String): String? = propertyResolver(name)

fun stripRefPrefix(ref: String): String {
    return when {
        ref.startsWith("refs/heads/") -> ref.removePrefix("refs/heads/")
        // Other refs/ prefixes are cut too, so refs/tags/v1 gives tags/v1.
        ref.startsWith("refs/") -> ref.removePrefix("refs/")
        else -> ref
    }
}
