/*
 * Time-zone conversion for display.
 */
package app.lorsaza.calendar.core

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

object CalendarZones {
    /** The local date and time of an instant in a time-zone id such as "Europe/Paris". */
    fun local(instant: Instant, zone: String): LocalDateTime = LocalDateTime.ofInstant(instant, ZoneId.of(zone))
}
