/*
 * Distinguishes accounts that belong to a person from service accounts.
 */
package io.ralraro.license.core

enum class UserType { INDIVIDUAL, SERVICE_ACCOUNT }
