/*
 * Household presentation preferences as the cloud stores them, the versioned copy a household
 * holds, and the local draft of an edit to them.
 */
package app.lorsaza.calendar.core

import kotlinx.serialization.Serializable

/**
 * locale is "system", "household" or a language tag; weekStart is "locale", "sunday" or "monday";
 * timeFormat is "12h" or "24h".
 */
@Serializable
data class PresentationValues(
    val locale: String,
    val weekStart: String,
    val timeFormat: String,
    val temperatureUnit: String,
    val unitSystem: String,
    val textSize: String,
    val widgets: List<String>,
)

@Serializable
data class HouseholdPresentation(val version: Long, val values: PresentationValues)

data class PresentationDraft(
    val requestId: String,
    val expectedVersion: Long,
    val values: PresentationValues,
    val status: String,
    val errorCode: String?,
)
