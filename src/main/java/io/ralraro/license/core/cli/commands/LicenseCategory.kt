/*
 * Category label that the license commands pass to their Category annotation.
 */
package io.ralraro.license.core.cli.commands

const val CATEGORY = "License management"
