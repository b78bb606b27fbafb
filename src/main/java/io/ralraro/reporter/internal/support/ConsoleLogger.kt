/*
 * Sends both normal and error messages to standard output through println.
 */
package io.ralraro.reporter.internal.support

object ConsoleLogger {
    fun log(message: String) = println(message)

    fun logError(message: String) = log(message)
}
