package io.ralraro.reporter.internal.d

object ConsoleLogger {
    fun log(message: String) = println(message)

    fun logError(message: String) = log(message)
}
