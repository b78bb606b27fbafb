/*
 * Describes where a CTRF report came from: the application, the operating system, the build, the
 * repository and commit, and free-form extra pairs. Every field is optional and defaults to null.
 */
package io.ralraro.reporter.ctrf.model

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * NON_NULL drops unset fields from the written JSON, so setting only name and commit writes just
 * those two keys, and an all-default instance writes an empty object.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class CtrfEnvironment(
    @param:JsonProperty("name") val name: String? = null,
    @param:JsonProperty("reportName") val reportName: String? = null,
    @param:JsonProperty("appName") val appName: String? = null,
    @param:JsonProperty("appVersion") val appVersion: String? = null,
    @param:JsonProperty("osPlatform") val osPlatform: String? = null,
    @param:JsonProperty("osRelease") val osRelease: String? = null,
    @param:JsonProperty("osVersion") val osVersion: String? = null,
    @param:JsonProperty("buildName") val buildName: String? = null,
    @param:JsonProperty("buildNumber") val buildNumber: String? = null,
    @param:JsonProperty("buildUrl") val buildUrl: String? = null,
    @param:JsonProperty("repositoryName") val repositoryName: String? = null,
    @param:JsonProperty("repositoryUrl") val repositoryUrl: String? = null,
    @param:JsonProperty("commit") val commit: String? = null,
    @param:JsonProperty("branchName") val branchName: String? = null,
    @param:JsonProperty("testEnvironment") val testEnvironment: String? = null,
    @param:JsonProperty("extra") val extra: Map<String, String>? = null,
)
