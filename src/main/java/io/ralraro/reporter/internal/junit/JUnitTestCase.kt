/*
 * Holds one test case as read from a report, with every value kept as a string; failure, error and
 * skipped are separate flags, so one case can carry more than one outcome.
 */
package io.ralraro.reporter.internal.junit

data class JUnitTestCase(
    val suite: String,
    val classname: String,
    val name: String,
    val time: String,
    val file: String? = null,
    val lineno: String? = null,
    val hasFailure: Boolean = false,
    val failureTrace: String? = null,
    val failureMessage: String? = null,
    val failureType: String? = null,
    val hasError: Boolean = false,
    val errorTrace: String? = null,
    val errorMessage: String? = null,
    val errorType: String? = null,
    val skipped: Boolean = false
)
