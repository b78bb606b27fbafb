/*
 * Holds one specification of a central-repo report, with its type and an untyped operations list
 * that defaults to empty. The with-methods return copies, so
 * CentralRepoSpecEntry().withSpecification("a").withSpecType("b") builds a new entry whose
 * operations list is still empty.
 */
package io.ralraro.reporter.generated.dto.central_repo

import com.fasterxml.jackson.annotation.JsonProperty

data class CentralRepoSpecEntry(
    @param:JsonProperty("specification")
    val specification: String? = null,

    @param:JsonProperty("specType")
    val specType: String? = null,

    @param:JsonProperty("operations")
    val operations: List<Any> = emptyList(),
) {
    fun withSpecification(specification: String) = copy(specification = specification)

    fun withSpecType(specType: String) = copy(specType = specType)

    fun withOperations(operations: List<Any>) = copy(operations = operations)
}
