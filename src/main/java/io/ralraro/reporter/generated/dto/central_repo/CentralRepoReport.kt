/*
 * Lists the specification entries of a central-repo report; the list has no default.
 */
package io.ralraro.reporter.generated.dto.central_repo

import com.fasterxml.jackson.annotation.JsonProperty

data class CentralRepoReport(
    @param:JsonProperty("specifications")
    val specifications: List<CentralRepoSpecEntry>,
)
