/*
 * A ClasspathLicenseSource fixed to the resource ralraro-oss-license.txt.
 */
package io.ralraro.license.core.providers.sources

class ClasspathOssLicenseSource : ClasspathLicenseSource("ralraro-oss-license.txt")
