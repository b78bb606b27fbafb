/*
 * Turns a command-line string into an OkHttp HttpUrl for picocli options, reporting a null value
 * or a malformed URL (parse IllegalArgumentException) as a TypeConversionException.
 */
package io.ralraro.license.core.cli.commands

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import picocli.CommandLine.ITypeConverter
import picocli.CommandLine.TypeConversionException

internal class HttpUrlConverter : ITypeConverter<Any> {
    override fun convert(value: String?): Any = toHttpUrl(value)

    fun toHttpUrl(value: String?): HttpUrl =
        try {
            value?.toHttpUrl() ?: throw TypeConversionException("URL value is required")
        } catch (exception: IllegalArgumentException) {
            throw TypeConversionException(exception.message)
        }
}
