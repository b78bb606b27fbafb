/*
 * These are the outcomes of validateHttpUrl, each with a user-facing message. Success is one
 * constant among the errors, so callers compare against it.
 */
package io.ralraro.license.core.url

enum class HttpUrlValidationResult(val message: String) {
    URIParsingError("Please specify a valid URL in 'scheme://host[:port][path]' format"),
    InvalidURLSchemeError("Please specify a valid scheme / protocol (http or https)"),
    MissingHostError("Please specify a valid host name"),
    InvalidPortError("Please specify a valid port number"),
    Success("This URL is valid")
}
