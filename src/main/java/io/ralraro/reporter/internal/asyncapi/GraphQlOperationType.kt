/*
 * Names the two GraphQL operation kinds with their lowercase keyword strings.
 */
package io.ralraro.reporter.internal.asyncapi

enum class GraphQlOperationType(val value: String) {
    QUERY("query"),
    MUTATION("mutation")
}
