/*
 * Lists the supported protocols, each with a display name for output and a lowercase key, and
 * converts between protocol lists and "+"-joined display strings.
 */
package io.ralraro.license.core

enum class RalraroProtocol(val displayName: String, val key: String) {
    HTTP("HTTP", "http"),
    SOAP("SOAP", "soap"),
    MCP("MCP", "mcp"),
    KAFKA("Kafka", "kafka"),
    JMS("JMS", "jms"),
    PUBSUB("Google Pub-Sub", "googlepubsub"),
    SQS("Amazon SQS", "sqs"),
    SNS("Amazon SNS", "sns"),
    EVENT_BRIDGE("Amazon Event Bridge", "eventbridge"),
    MQTT("mqtt", "mqtt"),
    AMQP("amqp", "amqp"),
    WEB_SOCKET("WebSocket", "ws"),
    IBM_MQ("IBM MQ", "ibmmq"),
    GRPC("gRPC", "grpc"),
    GRAPHQL("GraphQL", "graphql"),
    JDBC("JDBC", "jdbc"),
    REDIS("Redis", "redis");

    override fun toString(): String = displayName

    companion object {
        val ALL_PROTOCOLS: List<RalraroProtocol> = RalraroProtocol.entries

        /**
         * Maps each key to its display name; every key is distinct, so no entry overwrites
         * another.
         */
        val allProtocolsMap = ALL_PROTOCOLS.associate { it.key to it.displayName }

        /**
         * Each argument may join several names with "+", so "HTTP + Kafka" yields [HTTP, KAFKA];
         * blank tokens and unknown names are dropped without error, and duplicates are kept.
         */
        fun parse(vararg protocolStrings: String): List<RalraroProtocol> {
            return protocolStrings
                .flatMap { it.split("+").map { token -> token.trim() } }
                .filter { it.isNotEmpty() }
                .mapNotNull { protocolName ->
                    ALL_PROTOCOLS.firstOrNull {
                        // Matching uses displayName, not key, so "googlepubsub" is dropped while
                        // "google pub-sub" matches PUBSUB.
                        it.displayName.equals(protocolName, ignoreCase = true)
                    }
                }
        }
    }
}

/**
 * Reverses parse: [HTTP, KAFKA] becomes "HTTP+Kafka", which parses back to the same list.
 */
fun List<RalraroProtocol>.displayName(): String {
    return this.joinToString("+") { it.displayName }
}
