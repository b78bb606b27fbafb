/*
 * Serves license text and its description from a resource found through the current thread's
 * context class loader.
 */
package io.ralraro.license.core.providers

import java.net.URL

abstract class AbstractClasspathLicenseProvider(val classpathFile: String, priority: Int) : LicenseProvider(priority) {
    init {
        // Classpath-backed providers must use priorities below 1000.
        require(priority < 1000) { "priority must be less than 1000, but was $priority" }
    }

    override fun getDescribe(): String {
        return classPathResource().toString()
    }

    private fun classPathResource(): URL {
        // A missing resource throws, so both getters fail instead of returning null.
        return Thread.currentThread().contextClassLoader.getResource(classpathFile)
                ?: throw IllegalStateException("License file $classpathFile not found in classpath")
    }

    override fun getLicenseText(): String? {
        return classPathResource().readBytes().toString(Charsets.UTF_8)
    }
}
