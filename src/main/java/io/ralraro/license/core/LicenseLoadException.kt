/*
 * Load failure exception that extends Exception directly, not LicenseException.
 */
package io.ralraro.license.core

class LicenseLoadException(message: String) : Exception(message)
