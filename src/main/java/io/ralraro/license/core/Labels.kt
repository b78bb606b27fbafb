/*
 * Wraps a set of label strings in a data class.
 */
package io.ralraro.license.core

data class Labels(val values: Set<String>)
