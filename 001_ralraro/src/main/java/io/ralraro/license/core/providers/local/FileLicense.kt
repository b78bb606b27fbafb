package io.ralraro.license.core.providers.local

import io.ralraro.license.core.providers.AbstractFileBasedLicense

import java.io.File

class FileLicense(file: File = licenseFile) : AbstractFileBasedLicense(file, 2_000)
