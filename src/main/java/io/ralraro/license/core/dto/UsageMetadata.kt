/*
 * Describes the reporting instance that is sent with usage data: product name and version, an
 * instance UUID, the host operating system and architecture, the Java runtime and an environment
 * id. All nine fields are required constructor parameters with no defaults. Each carries the
 * annotation on both the parameter and the getter, so reading and writing use one JSON name.
 */
package io.ralraro.license.core.dto

import com.fasterxml.jackson.annotation.JsonProperty
import java.util.UUID

data class UsageMetadata(
    @param:JsonProperty("productName") @get:JsonProperty("productName") val productName: String,
    @param:JsonProperty("productVersion") @get:JsonProperty("productVersion") val productVersion: String,
    @param:JsonProperty("instanceId") @get:JsonProperty("instanceId") val instanceId: UUID,
    @param:JsonProperty("systemOsName") @get:JsonProperty("systemOsName") val systemOsName: String,
    @param:JsonProperty("systemOsVersion") @get:JsonProperty("systemOsVersion") val systemOsVersion: String,
    @param:JsonProperty("systemOsArch") @get:JsonProperty("systemOsArch") val systemOsArch: String,
    @param:JsonProperty("javaVersion") @get:JsonProperty("javaVersion") val javaVersion: String,
    @param:JsonProperty("javaVendor") @get:JsonProperty("javaVendor") val javaVendor: String,
    @param:JsonProperty("environmentId") @get:JsonProperty("environmentId") val environmentId: String,
)
