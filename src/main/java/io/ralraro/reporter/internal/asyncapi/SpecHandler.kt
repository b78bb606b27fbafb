/*
 * Contract for one SpecType: it says whether a file is supported and converts that file into a
 * CentralRepoSpecEntry under a given name.
 */
package io.ralraro.reporter.internal.asyncapi

import io.ralraro.reporter.generated.dto.central_repo.CentralRepoSpecEntry
import io.ralraro.reporter.model.SpecType
import java.io.File

interface SpecHandler {
    val specType: SpecType

    fun isSupported(file: File): Boolean

    fun toCentralRepoSpecEntry(file: File, specName: String): CentralRepoSpecEntry
}
