/*
 * Picocli converter for --insights-server-url: builds a ktor Url only when validateHttpUrl returns
 * Success, otherwise throws TypeConversionException naming the rejected value.
 */
package io.ralraro.license.core.cli.commands

import io.ktor.http.Url
import io.ralraro.license.core.url.HttpUrlValidationResult
import io.ralraro.license.core.url.validateHttpUrl
import picocli.CommandLine

class UrlConverter : CommandLine.ITypeConverter<Url> {
    override fun convert(value: String): Url {
        return when (validateHttpUrl(value)) {
            HttpUrlValidationResult.Success -> Url(value)
            else -> throw CommandLine.TypeConversionException("Invalid URL: $value")
        }
    }
}
