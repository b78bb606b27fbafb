package io.ralraro.license.core

abstract class LicenseException(message: String) : Exception(message)
