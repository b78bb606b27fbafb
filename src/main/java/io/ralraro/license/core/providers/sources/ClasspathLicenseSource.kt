/*
 * Reads license text from a named resource found through the current thread's context class
 * loader, and treats a missing or blank resource as having no license. The resource URL is looked
 * up again on every describe or location call and is not cached. Subclasses choose only the
 * resource name.
 */
package io.ralraro.license.core.providers.sources

abstract class ClasspathLicenseSource(
    val resourceName: String,
) : LicenseProvider() {

    override fun describe(): String {
        val url = findResourceUrl()
        return if (url != null) {
            "classpath resource '$resourceName' at $url"
        } else {
            "no license found (classpath resource '$resourceName' not found)"
        }
    }

    /**
     * Returns null when the context class loader finds no resource by this name.
     */
    private fun findResourceUrl(): String? =
        Thread.currentThread().contextClassLoader.getResource(resourceName)?.toExternalForm()

    override val location: String?
        get() = findResourceUrl()

    override val licenseText: String?
        get() {
            // The safe calls turn a missing stream into null, and use closes the reader after
            // readText.
            val text =
                Thread.currentThread().contextClassLoader.getResourceAsStream(resourceName)
                    ?.bufferedReader()
                    ?.use { it.readText() }
            if (text == null) {
                logger.debug("Skipping {} because classpath resource is missing: {}", this::class.java.simpleName, resourceName)
                return null
            }
            logger.debug("Attempting to read classpath resource {} from {}", resourceName, findResourceUrl())
            // Blank text counts as absent, so load returns null and the caller can try the next
            // source.
            if (text.isBlank()) {
                logger.debug("Skipping {} because classpath resource is empty: {}", this::class.java.simpleName, resourceName)
                return null
            }
            logger.debug("Read license text from classpath resource {}", resourceName)
            return text
        }
}
