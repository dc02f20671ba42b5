/*
 * Keeps the push registration token in the app's settings until the model sends it to the cloud.
 */
package app.lorsaza.calendar.core

import android.content.Context

object CalendarReminders {
    fun setPushToken(context: Context, token: String) {
        calendarSettings(context).edit().putString("pushToken", token).apply()
    }

    fun pushToken(context: Context): String? = calendarSettings(context).getString("pushToken", null)
}
