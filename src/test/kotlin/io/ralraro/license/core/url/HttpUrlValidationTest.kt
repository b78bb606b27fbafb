/*
 * Maps sample URLs to the expected validateHttpUrl result. A non-http scheme, a missing host, a
 * missing scheme and a space inside the host each give a different refusal.
 */
package io.ralraro.license.core.url

import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.CsvSource
import kotlin.test.assertEquals

class HttpUrlValidationTest {
    @ParameterizedTest
    @CsvSource(
        "https://insights.example:8443/api, Success",
        "ftp://insights.example, InvalidURLSchemeError",
        "http:///path-only, MissingHostError",
        "insights.example, URIParsingError",
        "http://insights example, URIParsingError",
    )
    /**
     * JUnit's argument conversion turns the second CSV column into an HttpUrlValidationResult.
     */
    fun `each URL gets its validation result`(url: String, expected: HttpUrlValidationResult) {
        assertEquals(expected, validateHttpUrl(url))
    }
}
