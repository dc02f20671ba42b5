/*
 * Immutable snapshot of a hardware setting's saved, previewed, active and reported values, plus
 * progress, error and sync flags.
 */
package app.lorsaza.calendar.core

/**
 * Saved and active both default to 80; null marks no preview or reading.
 */
data class CalendarHardwareState(
    val saved: Int = 80,
    val preview: Int? = null,
    val active: Int = 80,
    val actual: Int? = null,
    val resting: Boolean = false,
    val level: String = "window",
    val applying: Boolean = false,
    val capabilities: CalendarHardwareCapabilities = CalendarHardwareCapabilities(),
    val error: String? = null,
    val pendingCloud: Boolean = false,
    val conflict: Boolean = false,
    val operation: Long = 0,
)
