package io.ralraro.license.core.cli

/**
 * Groups a command under "<value> commands:" in the usage.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Category(val value: String)
