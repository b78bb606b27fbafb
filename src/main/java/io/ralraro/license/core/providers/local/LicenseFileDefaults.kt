/*
 * Picks the plain-text license file once, at load time: the ralraro.license.file system property
 * when set, otherwise .ralraro/ralraro-license.txt under user home.
 */
package io.ralraro.license.core.providers.local

import java.io.File

private const val FILE_LICENSE_PRIORITY = 2_000
private val LICENSE_FILE_PROPERTY: String? = System.getProperty("ralraro.license.file")
private val DEFAULT_LICENSE_FILE = File(System.getProperty("user.home"), ".ralraro/ralraro-license.txt")

val licenseFile: File =
    LICENSE_FILE_PROPERTY
        ?.let(::File)
        ?: DEFAULT_LICENSE_FILE
