/*
 * Category label that both license commands pass to their Category annotation.
 */
package io.ralraro.license.core.cli.commands

const val LICENSE_MANAGEMENT = "License management"
