/*
 * Supplies a license file whose path comes from the RALRARO_LICENSE_PATH environment variable, and
 * describes it as unset, set with an existing file, or set with a missing file.
 */
package io.ralraro.license.core.providers.local

import io.ralraro.license.core.providers.AbstractFileBasedLicense

class EnvVarLicense(envPath: String? = System.getenv(ENV_VAR_NAME)) : AbstractFileBasedLicense(resolveEnvPath(envPath), ENV_VAR_LICENSE_PRIORITY) {
    override fun getDescribe(): String {
        val file = file
        return when {
            file == null -> "Environment variable $ENV_VAR_NAME (unset)"
            file.exists() -> "Environment variable $ENV_VAR_NAME (set, file exists at $file)"
            else -> "Environment variable $ENV_VAR_NAME (set, file not found at $file)"
        }
    }
}
