/*
 * Reads license text from a resource on the thread context class loader, at a path that subclasses
 * supply. describe and getSourceLocation each look the resource up again to report its URL.
 * readText opens the resource as a stream and reads it in full. It returns null when the resource
 * is missing or its text is blank, so parseLicense treats both cases as no license.
 */
package io.ralraro.license.core.providers.loader

abstract class ClasspathLicenseSource(
    val resourcePath: String
) : LicenseSource() {
    /**
     * Yields null when no resource exists at resourcePath.
     */
    private fun findResourceUrl(): String? =
        Thread.currentThread().contextClassLoader.getResource(resourcePath)?.toExternalForm()

    override fun describe(): String =
        findResourceUrl()?.let { "classpath resource '$resourcePath' at $it" }
            ?: "no license found (classpath resource '$resourcePath' not found)"

    override fun getSourceLocation(): String? = findResourceUrl()

    override fun readText(): String? {
        // The use call closes the reader even if reading throws.
        val text = Thread.currentThread().contextClassLoader
            .getResourceAsStream(resourcePath)
            ?.bufferedReader()
            ?.use { it.readText() }

        if (text == null) {
            logger.debug(
                "Skipping {} because classpath resource is missing: {}",
                this::class.java.simpleName,
                resourcePath
            )
            return null
        }

        logger.debug("Attempting to read classpath resource {} from {}", resourcePath, findResourceUrl())

        if (text.isBlank()) {
            logger.debug(
                "Skipping {} because classpath resource is empty: {}",
                this::class.java.simpleName,
                resourcePath
            )
            return null
        }

        logger.debug("Read license text from classpath resource {}", resourcePath)

        return text
    }
}
