/*
 * Makes SystemPropertySource available as DefaultPropertySource in this package.
 */
package io.ralraro.license.core.status

import io.ralraro.license.core.support.SystemPropertySource

typealias DefaultPropertySource = SystemPropertySource
