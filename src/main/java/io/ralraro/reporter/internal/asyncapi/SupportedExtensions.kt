/*
 * Lists the lowercase, dot-free file extensions accepted as specification files.
 */
package io.ralraro.reporter.internal.asyncapi

object SupportedExtensions {
    private val extensions = listOf("yaml", "yml", "json")

    fun getExtensions() = extensions
}
