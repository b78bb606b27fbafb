/*
 * Priority value used for licenses found by recursive directory search.
 */
package io.ralraro.license.core.providers.local

const val RECURSIVE_FILE_LICENSE_PRIORITY: Int = 1_000
