/*
 * Recognises AsyncAPI specification files and turns them into central-repository spec entries that
 * list each operation with its channel and action. isSupported first filters by extension, then
 * parses the file with SnakeYAML and looks for a top-level asyncapi key. toCentralRepoSpecEntry
 * reads the asyncapi version and picks the v3 or v2 model. A failed model parse or an unhandled
 * version yields an empty operation list.
 */
package io.ralraro.reporter.internal.asyncapi

import com.asyncapi.schemas.asyncapi.Reference
import com.asyncapi.v3._0_0.model.AsyncAPI
import com.asyncapi.v3._0_0.model.channel.Channel
import com.asyncapi.v3._0_0.model.operation.Operation
import com.asyncapi.v3._0_0.model.operation.reply.OperationReply
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import io.ralraro.reporter.generated.dto.central_repo.AsyncAPISpecificationOperation
import io.ralraro.reporter.generated.dto.central_repo.CentralRepoSpecEntry
import io.ralraro.reporter.model.SpecType
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.constructor.SafeConstructor

class AsyncApiSpecParser: SpecHandler {
    override val specType: SpecType = SpecType.ASYNCAPI

    override fun isSupported(file: File): Boolean {
        val extension = file.extension
        // The extension check is case-sensitive and runs first, so files such as spec.YAML or
        // spec.txt are rejected without being opened.
        if (!isSupportedExtension(extension)) return false

        val filePath = file.canonicalPath
        return hasAsyncApiKey(filePath)
    }

    override fun toCentralRepoSpecEntry(file: File, specName: String) = CentralRepoSpecEntry()
        .withSpecification(SpecLoader.loadSpecification(file, specName))
        .withSpecType(specType.value)
        .withOperations(loadOperations(file))

    private fun isSupportedExtension(extension: String): Boolean = SupportedExtensions.getExtensions().contains(extension)

    private fun hasAsyncApiKey(filePath: String): Boolean {
        return try {
            // Because every Throwable is caught, an unreadable file, malformed YAML, an empty
            // document or a root that is not a map all report false instead of propagating.
            InputStreamReader(FileInputStream(File(filePath)), Charsets.UTF_8).use { reader ->
                val yaml = Yaml(SafeConstructor(LoaderOptions()))
                val data = yaml.load<Map<String, Any>>(reader)
                data.containsKey("asyncapi")
            }
        } catch (e: Throwable) {
            false
        }
    }

    private fun loadOperations(file: File): List<AsyncAPISpecificationOperation> {
        val version = readSpecVersion(file)

        // Only exactly "3.0.0" uses the v3 model. For example, "3.1.0" or "3.0.1" falls through to
        // an empty list, while any "2.x" uses the 2.6.0 model.
        if (version == "3.0.0") return loadV3Operations(file)
        if (version.startsWith("2.")) return loadV2Operations(file)

        return emptyList()
    }

    private fun loadV3Operations(file: File): List<AsyncAPISpecificationOperation> {
        val spec = try {
            ObjectMapper(YAMLFactory()).readValue(file.readText(), AsyncAPI::class.java)
        } catch (e: Exception) {
            null
        } ?: return emptyList()

        return spec.operations.orEmpty().flatMap { (key, operationValue) ->
            val operation = operationValue as Operation
            // An operation with no channel reference is dropped entirely, including any reply
            // entry.
            val channel = resolveChannel(spec, operation.channel) ?: return@flatMap emptyList()
            // An operation with a reply also yields a "send" entry on the reply channel
            listOfNotNull(
                AsyncAPISpecificationOperation()
                    .withOperation(key)
                    .withChannel(channel)
                    .withAction(operation.action.name.lowercase()),
                resolveChannel(spec, (operation.reply as? OperationReply)?.channel)?.let { replyChannel ->
                    AsyncAPISpecificationOperation()
                        .withOperation(key)
                        .withChannel(replyChannel)
                        .withAction("send")
                },
            )
        }
    }

    private fun loadV2Operations(file: File): List<AsyncAPISpecificationOperation> {
        val spec = try {
            ObjectMapper(YAMLFactory()).readValue(file.readText(), com.asyncapi.v2._6_0.model.AsyncAPI::class.java)
        } catch (e: Exception) {
            null
        } ?: return emptyList()

        // In v2, publish on a channel is recorded as receive and subscribe as send, so one channel
        // can yield two entries, each named by its operationId.
        return spec.channels.flatMap { (channelName, channelItem) ->
            listOfNotNull(
                channelItem.publish?.let { publish ->
                    AsyncAPISpecificationOperation()
                        .withOperation(publish.operationId.orEmpty())
                        .withChannel(channelName)
                        .withAction("receive")
                },

                channelItem.subscribe?.let { subscribe ->
                    AsyncAPISpecificationOperation()
                        .withOperation(subscribe.operationId.orEmpty())
                        .withChannel(channelName)
                        .withAction("send")
                },
            )
        }
    }

    private fun readSpecVersion(file: File): String {
        // findPath checks the root's own fields first, so a root-level asyncapi wins; otherwise a
        // nested field of that name could be picked up.
        val tree = ObjectMapper(YAMLFactory()).readTree(file)
        return tree.findPath("asyncapi").asText()
    }

    private fun resolveChannel(spec: AsyncAPI, reference: Reference?): String? {
        if (reference == null) return null

        // Prefer the channel's non-blank address, else fall back to the referenced channel name
        val channelName = getReferenceName(reference)
        // A name absent from channels, or one mapped to a Reference rather than a Channel, gives
        // null here, so the name itself is returned.
        val channelAddress = (spec.channels?.get(channelName) as? Channel)?.address
        return channelAddress?.takeIf { it.isNotBlank() } ?: channelName
    }

    private fun getReferenceName(reference: Reference): String {
        // For example, "#/channels/userSignedUp" gives "userSignedUp", and a ref without a slash
        // is returned unchanged.
        return reference.ref.substringAfterLast("/")
    }
}
