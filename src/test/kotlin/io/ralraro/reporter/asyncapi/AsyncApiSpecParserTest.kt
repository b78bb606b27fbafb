/*
 * Feeds AsyncAPI 2 and 3 files, written to a temporary directory, through AsyncApiSpecParser. It
 * checks which files are accepted and the central repo entry built from each.
 * toCentralRepoSpecEntry takes the file and the path to record, and yields one operation per name,
 * channel and action. Version-2 publish and subscribe sections and version-3 replies each map onto
 * those actions.
 */
package io.ralraro.reporter.asyncapi

import io.ralraro.reporter.generated.dto.central_repo.AsyncAPISpecificationOperation
import io.ralraro.reporter.internal.asyncapi.AsyncApiSpecParser
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class AsyncApiSpecParserTest {
    @TempDir
    lateinit var dir: File

    private val parser = AsyncApiSpecParser()

    /**
     * trimIndent strips the shared indentation of the raw strings so the YAML nests as written.
     */
    private fun spec(name: String, text: String) = File(dir, name).apply { writeText(text.trimIndent()) }

    /**
     * Casts each entry operation to the AsyncAPI type; an operation of another type would throw
     * ClassCastException.
     */
    private fun operations(file: File) =
        parser.toCentralRepoSpecEntry(file, "specs/${file.name}").operations.map { it as AsyncAPISpecificationOperation }

    @Test
    fun `an AsyncAPI 3 file lists its operations and the send entry of a reply`() {
        // The ${'$'} escape writes a literal dollar sign, so the YAML holds $ref keys.
        val file = spec(
            "orders.yaml", """
            asyncapi: 3.0.0
            info: {title: Orders, version: 1.0.0}
            channels:
              requests: {address: orders.requests}
              replies: {address: ""}
            operations:
              placeOrder:
                action: receive
                channel: {${'$'}ref: '#/channels/requests'}
                reply:
                  channel: {${'$'}ref: '#/channels/replies'}
            """
        )

        assertTrue(parser.isSupported(file))
        val entry = parser.toCentralRepoSpecEntry(file, "specs/orders.yaml")
        // The recorded specification is the path passed in, not the file's real location.
        assertEquals("specs/orders.yaml" to "asyncapi", entry.specification to entry.specType)
        // The operation's own entry uses the channel address. The reply channel has an empty
        // address, so it appears by its channel key, with action send.
        assertEquals(
            listOf(
                AsyncAPISpecificationOperation("placeOrder", "orders.requests", "receive"),
                AsyncAPISpecificationOperation("placeOrder", "replies", "send"),
            ),
            entry.operations,
        )
    }

    @Test
    fun `an AsyncAPI 2 file maps publish to receive and subscribe to send, both of one channel`() {
        val file = spec(
            "users.yml", """
            asyncapi: 2.6.0
            info: {title: Users, version: 1.0.0}
            channels:
              user/signedup:
                subscribe: {operationId: userSignedUp, message: {payload: {type: string}}}
              user/delete:
                publish: {operationId: deleteUser, message: {payload: {type: string}}}
              user/updated:
                publish: {operationId: updateUser, message: {payload: {type: string}}}
                subscribe: {operationId: userUpdated, message: {payload: {type: string}}}
            """
        )

        assertTrue(parser.isSupported(file))
        // Comparing as sets ignores output order. The channel with both sections yields two
        // entries, one per action.
        assertEquals(
            setOf(
                AsyncAPISpecificationOperation("userSignedUp", "user/signedup", "send"),
                AsyncAPISpecificationOperation("deleteUser", "user/delete", "receive"),
                AsyncAPISpecificationOperation("updateUser", "user/updated", "receive"),
                AsyncAPISpecificationOperation("userUpdated", "user/updated", "send"),
            ),
            operations(file).toSet(),
        )
    }

    @Test
    fun `OpenAPI files and other extensions are not AsyncAPI`() {
        // A YAML file whose content is OpenAPI is refused.
        assertFalse(parser.isSupported(spec("pets.yaml", "openapi: 3.0.0")))
        // A .txt extension is refused even with AsyncAPI content.
        assertFalse(parser.isSupported(spec("orders.txt", "asyncapi: 3.0.0")))
    }
}
