package io.ralraro.license.core

/**
 * A LicenseException that carries only the message the caller supplies.
 */
class LicenseNotFoundException(message: String) : LicenseException(message)
