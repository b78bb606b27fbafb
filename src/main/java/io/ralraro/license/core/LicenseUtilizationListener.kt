/*
 * Callback that refreshLicense attaches to each newly loaded license; it receives the utilized
 * license.
 */
package io.ralraro.license.core

import io.ralraro.license.core.support.UtilizedLicense

interface LicenseUtilizationListener {
    fun onAfterUtilize(license: UtilizedLicense)
}
