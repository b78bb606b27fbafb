/*
 * Mutable, builder-style holder for build and repository identity. Each with-method sets one field
 * and returns the same instance, so calls can be chained. The string fields start as null and
 * metadata as an empty map, and withMetadata replaces that map without merging.
 */
package io.ralraro.reporter.generated.dto.build

class BuildMetaData {
    var orgId: String? = null
    var branchName: String? = null
    var repoName: String? = null
    var repoId: String? = null
    var repoUrl: String? = null
    var metadata: Map<String, String> = emptyMap()

    fun withOrgId(orgId: String?) = apply { this.orgId = orgId }

    fun withBranchName(branchName: String?) = apply { this.branchName = branchName }

    fun withRepoName(repoName: String?) = apply { this.repoName = repoName }

    fun withRepoId(repoId: String?) = apply { this.repoId = repoId }

    fun withRepoUrl(repoUrl: String?) = apply { this.repoUrl = repoUrl }

    fun withMetadata(metadata: Map<String, String>) = apply { this.metadata = metadata }
}
