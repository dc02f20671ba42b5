/*
 * The signed-in family's state as the cloud sends it, and the local replica that presentation
 * edits and cached weather are recorded on.
 */
package app.lorsaza.calendar.core

import kotlinx.serialization.Serializable

/** role is the calling session's role in the household, such as "owner" or "member". */
@Serializable
data class Household(
    val id: String,
    val role: String,
    val entitlement: Entitlement? = null,
    val presentation: HouseholdPresentation? = null,
    val settingsVersion: Long = 1,
    val weatherPlace: WeatherPlace? = null,
)

@Serializable
data class CalendarSnapshot(val household: Household)

data class CalendarReplica(
    val snapshot: CalendarSnapshot? = null,
    val weather: WeatherForecast? = null,
    val presentationDraft: PresentationDraft? = null,
    val weatherPlaceDraft: WeatherPlaceDraft? = null,
)
