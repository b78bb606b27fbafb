/*
 * Turns a raw path value, such as RALRARO_LICENSE_PATH, into a File, giving null when the path is
 * absent.
 */
package io.ralraro.license.core.providers.local

import java.io.File

const val ENV_VAR_NAME = "RALRARO_LICENSE_PATH"
const val ENV_VAR_LICENSE_PRIORITY = 3_000

private fun pathToFile(path: String?) = path?.let(::File)

fun resolveEnvPath(path: String?): File? = pathToFile(path)
