/*
 * Open base exception for license checks that carries only a message.
 */
package io.ralraro.license.core

open class LicenseException(message: String) : Exception(message)
