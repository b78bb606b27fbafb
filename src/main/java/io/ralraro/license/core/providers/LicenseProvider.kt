/*
 * Loads a license through getLicenseText and LicenseLoader.load. It keeps the license only if it
 * has not expired at the context's time, or at the current time when there is no context.
 */
package io.ralraro.license.core.providers

import io.ralraro.license.core.LicenseLoader
import io.ralraro.license.core.LicenseV1

import java.security.PublicKey

import org.joda.time.DateTime

abstract class LicenseProvider(val priority: Int) {
    abstract fun getLicenseText(): String?
    abstract fun getDescribe(): String?
    fun license(publicKey: PublicKey, context: LicenseLoaderContext? = null): LicenseV1? {
        val license = doLoadLicense(publicKey, context)
        return (context?.now ?: DateTime.now()).let { now ->
            license.takeIf { it != null && it.isNotExpired( now) }
        }
    }

    /**
     * Subclasses may override the parsing, and license() still applies the expiry filter to
     * whatever this returns.
     */
    open fun doLoadLicense(publicKey: PublicKey, context: LicenseLoaderContext? = null): LicenseV1? {
        return getLicenseText()
            ?.let { licenseText -> LicenseLoader.load(licenseText, publicKey) }
    }
}
