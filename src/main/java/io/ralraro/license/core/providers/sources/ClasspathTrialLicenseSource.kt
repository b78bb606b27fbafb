/*
 * A ClasspathLicenseSource fixed to the resource ralraro-trial-license.txt.
 */
package io.ralraro.license.core.providers.sources

class ClasspathTrialLicenseSource : ClasspathLicenseSource("ralraro-trial-license.txt")
