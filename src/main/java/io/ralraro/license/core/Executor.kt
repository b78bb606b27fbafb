/*
 * Declares one string id that every implementation must expose.
 */
package io.ralraro.license.core

interface Executor {
    val id: String
}
