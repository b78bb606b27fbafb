/*
 * Returns specName, or the file path when the name is blank.
 */
package io.ralraro.reporter.internal.asyncapi

import java.io.File

object SpecLoader {
    fun loadSpecification(file: File, specName: String): String = specName.ifBlank { file.path }
}
