/*
 * Immutable build and repository identity for JSON. Unlike the mutable generated BuildMetaData,
 * all five identity strings are required and non-null, and only metadata has a default, an empty
 * map.
 */
package io.ralraro.reporter.internal.dto

import com.fasterxml.jackson.annotation.JsonProperty

data class BuildMetaData(
    @param:JsonProperty("orgId") val orgId: String,
    @param:JsonProperty("branchName") val branchName: String,
    @param:JsonProperty("repoName") val repoName: String,
    @param:JsonProperty("repoId") val repoId: String,
    @param:JsonProperty("repoUrl") val repoUrl: String,
    @param:JsonProperty("metadata") val metadata: Map<String, String> = emptyMap()
)
