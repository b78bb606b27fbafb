/*
 * Supplies the display formatter by calling dateTimeFormatter() again on every read.
 */
package io.ralraro.license.core.status

import io.ralraro.license.core.support.dateTimeFormatter
import org.joda.time.format.DateTimeFormatter

object DateFormats {
    val displayFormatter: DateTimeFormatter get() = dateTimeFormatter()
}
