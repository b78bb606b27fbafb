/*
 * Exposes JsonSupport.objectMapper through a function in the utils.json package.
 */
package io.ralraro.license.core.utils.json

import com.fasterxml.jackson.databind.ObjectMapper
import io.ralraro.license.core.issuance.JsonSupport

object ObjectMapperProvider {
    fun objectMapper(): ObjectMapper = JsonSupport.objectMapper
}
