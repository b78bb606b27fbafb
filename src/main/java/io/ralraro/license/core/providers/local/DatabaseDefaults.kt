/*
 * Picks the license database file once, at load time: the ralraro.db.file system property when
 * set, otherwise .ralraro/license.json under the user's home directory.
 */
package io.ralraro.license.core.providers.local

import java.io.File

const val DATABASE_LICENSE_PRIORITY = 4_000
private val DATABASE_FILE_PROPERTY: String? = System.getProperty("ralraro.db.file")
private val DEFAULT_DATABASE_FILE = File(System.getProperty("user.home"), ".ralraro/license.json")

val databaseFile: File =
    DATABASE_FILE_PROPERTY
        ?.let(::File)
        ?: DEFAULT_DATABASE_FILE
