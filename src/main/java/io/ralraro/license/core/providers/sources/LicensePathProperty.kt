/*
 * Names the license-path system property; toFileOrNull maps null or blank text to null.
 */
package io.ralraro.license.core.providers.sources

import java.io.File

object LicensePathProperty {
    internal const val PROPERTY_NAME = "ralraro.license.path"
}

fun String?.toFileOrNull(): File? = this?.takeIf { it.isNotBlank() }?.let(::File)
