/*
 * Enumerates specification formats, each carrying a string value; GRAPHQL's value is "graphqlsdl".
 */
package io.ralraro.reporter.model

enum class SpecType(val value: String) {
    OPENAPI("openapi"),
    WSDL("wsdl"),
    ASYNCAPI("asyncapi"),
    PROTOBUF("protobuf"), GRAPHQL("graphqlsdl")
}
