/*
 * Checks a string as an HTTP or HTTPS URL and returns the first failed check as a result value, in
 * the order parse, scheme, host, port.
 */
package io.ralraro.license.core.url

import java.net.URI
import java.net.URISyntaxException

fun validateHttpUrl(url: String, onParseError: (URISyntaxException) -> Unit = {}): HttpUrlValidationResult {
    val uri = try {
        // parseServerAuthority forces host and port to be parsed, so a malformed authority throws
        // here instead of leaving host null.
        URI(url).parseServerAuthority()
    } catch (e: URISyntaxException) {
        onParseError(e)
        return HttpUrlValidationResult.URIParsingError
    }

    val validSchemes = listOf("http", "https")
    val validPortRange = 1..65535

    val schemeStr = uri.scheme
    if (schemeStr.isNullOrBlank()) {
        return HttpUrlValidationResult.URIParsingError
    }

    if (!validSchemes.contains(schemeStr.lowercase())) {
        return HttpUrlValidationResult.InvalidURLSchemeError
    }

    val hostname = uri.host
    if (hostname.isNullOrBlank()) {
        return HttpUrlValidationResult.MissingHostError
    }

    val port = uri.port
    // A port of -1 means none was given, which is allowed; port 0 is rejected.
    if (port != -1 && port !in validPortRange) {
        return HttpUrlValidationResult.InvalidPortError
    }

    return HttpUrlValidationResult.Success
}
