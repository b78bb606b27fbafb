/*
 * Exposes JsonSupport.objectMapper through a function in this package.
 */
package io.ralraro.license.core.internal.json

import com.fasterxml.jackson.databind.ObjectMapper
import io.ralraro.license.core.issuance.JsonSupport

object ObjectMapperHolder {
    fun objectMapper(): ObjectMapper = JsonSupport.objectMapper
}
