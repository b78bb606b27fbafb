/*
 * Runs a block only under a trial or commercial license; if the license cannot be resolved, the
 * failure is logged and the block is skipped without throwing.
 */
package io.ralraro.reporter.reporting

import io.ralraro.license.core.LicenseResolver
import io.ralraro.reporter.internal.util.ConsoleLogger

fun ifTrialOrEnterpriseLicense(block: () -> Unit) {
    val license = try {
        LicenseResolver.license()
    } catch (e: Exception) {
        ConsoleLogger.printInfo("Skipping a trial or enterprise feature: ${e.message}")
        return
    }
    if (license.isTrialOrCommercial) block()
}
