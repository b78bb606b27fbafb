/*
 * A FileBasedLicenseSource for the given file, which defaults to licenseFile.
 */
package io.ralraro.license.core.providers.sources

import io.ralraro.license.core.providers.local.licenseFile

import java.io.File

class FileLicenseSource(file: File = licenseFile) : FileBasedLicenseSource(file)
