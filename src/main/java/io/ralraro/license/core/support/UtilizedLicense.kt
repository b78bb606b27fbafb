/*
 * Names LicenseV1 as UtilizedLicense within the support package.
 */
package io.ralraro.license.core.support

import io.ralraro.license.core.LicenseV1

typealias UtilizedLicense = LicenseV1
