/*
 * Null gives an empty array; " a, ,b" gives ["a", "b"].
 */
package io.ralraro.license.core.util

fun String?.splitToTrimmedNonBlankArray(): Array<String> {
    if (this == null) return arrayOf()
    return this.split(',')
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .toTypedArray()
}
