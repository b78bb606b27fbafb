/*
 * License error raised for an expired license; the message prints the end date with the shared
 * LicenseUtil formatter.
 */
package io.ralraro.license.core

import io.ralraro.license.core.internal.LicenseUtil
import org.joda.time.DateTime

class LicenseExpiredException(
    endDate: DateTime
) : LicenseException(
    "Acme license expired on ${LicenseUtil.dateTimeFormatter.print(endDate)}. Please visit the https://vendor.example/pricing/ page to see the available plans and upgrade."
)
