/*
 * The household's weather city, a cached forecast for it, and the local draft of a change of city.
 */
package app.lorsaza.calendar.core

import kotlinx.serialization.Serializable

@Serializable
data class WeatherPlace(val name: String, val latitude: Double, val longitude: Double)

/** code is a WMO weather code, as weatherCondition reads it. */
@Serializable
data class WeatherConditions(val code: Long, val temperatureCelsius: Double)

@Serializable
data class WeatherForecast(val place: WeatherPlace, val current: WeatherConditions?, val validUntil: String)

data class WeatherPlaceDraft(
    val requestId: String,
    val expectedVersion: Long,
    val place: WeatherPlace?,
    val status: String,
    val errorCode: String?,
)
