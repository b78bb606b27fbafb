/*
 * License error raised when the start date is still ahead; the message prints that date with the
 * shared LicenseUtil formatter.
 */
package io.ralraro.license.core

import io.ralraro.license.core.internal.LicenseUtil
import org.joda.time.DateTime

class LicenseNotYetValidException(
    startDate: DateTime
) : LicenseException(
    "Acme license is not valid yet. License starts on ${LicenseUtil.dateTimeFormatter.print(startDate)}. Please visit the https://vendor.example/pricing/ page to see the available plans and upgrade."
)
