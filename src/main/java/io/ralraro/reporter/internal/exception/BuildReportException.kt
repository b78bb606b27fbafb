/*
 * A plain Exception with a message, thrown when the server refuses a report.
 */
package io.ralraro.reporter.internal.exception

class BuildReportException(message: String) : Exception(message)
