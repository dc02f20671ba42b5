/*
 * A display device's name and its nightly rest window, in HH:mm.
 */
package app.lorsaza.calendar.core

import kotlinx.serialization.Serializable

@Serializable
data class DeviceConfiguration(
    val name: String = "",
    val sleepEnabled: Boolean = false,
    val sleepStart: String = "22:00",
    val sleepEnd: String = "07:00",
)
