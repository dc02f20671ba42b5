/*
 * What a display's hardware setting supports.
 */
package app.lorsaza.calendar.core

/** Whether the hardware reports its actual value and whether it can rest. */
data class CalendarHardwareCapabilities(val reportsActual: Boolean = false, val rests: Boolean = false)
