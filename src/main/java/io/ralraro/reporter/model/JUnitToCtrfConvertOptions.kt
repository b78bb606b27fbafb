/*
 * Carries optional settings for converting JUnit results to CTRF; every field defaults to null,
 * except useSuiteName, which defaults to false.
 */
package io.ralraro.reporter.model

data class JUnitToCtrfConvertOptions(
    val toolName: String? = null,
    val toolVersion: String? = null,
    val useSuiteName: Boolean = false,
    val envProps: Map<String, String>? = null,
    val suiteCount: Int? = null,
    val reportId: String? = null,
    val timestamp: String? = null,
    val generatedBy: String? = null,
)
