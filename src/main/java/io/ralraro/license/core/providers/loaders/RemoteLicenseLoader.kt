/*
 * Lets DatabaseLicenseSource be referred to as RemoteLicenseLoader from this package.
 */
package io.ralraro.license.core.providers.loaders

import io.ralraro.license.core.providers.sources.DatabaseLicenseSource

typealias RemoteLicenseLoader = DatabaseLicenseSource
