/*
 * Lists the three kinds a license can be issued as.
 */
package io.ralraro.license.core

enum class LicenseType {
    TRIAL, ENTERPRISE, OSS
}
