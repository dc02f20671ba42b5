/*
 * Receives push-messaging callbacks and sets up Firebase for the phone app. A registered token is
 * stored through CalendarReminders, and then the model is asked to receive a cloud reminder. An
 * incoming message carrying a "calendarDelivery" key enqueues a cloud reminder through the
 * application. configure starts Firebase from four option strings and then registers messaging.
 */
package app.lorsaza.calendar.phone

import app.lorsaza.calendar.core.CalendarReminders
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CalendarMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        CalendarReminders.setPushToken(this, token)
        // The model call runs on the main dispatcher, the same thread the media worker uses for
        // the model.
        CoroutineScope(Dispatchers.Main).launch { (application as CalendarPhoneApplication).model.receiveCloudReminder() }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Only the key's presence is checked; its value and the rest of the payload are ignored.
        if (message.data.containsKey("calendarDelivery")) {
            (application as CalendarPhoneApplication).enqueueCloudReminder()
        }
    }

    companion object {
        fun configure(app: CalendarPhoneApplication) {
            // Positions 0 to 3 map to application id, API key, project id and sender id in the
            // builder below, so their order matters.
            val values = listOf(
                BuildConfig.CALENDAR_FCM_APPLICATION_ID,
                BuildConfig.CALENDAR_FCM_API_KEY,
                BuildConfig.CALENDAR_FCM_PROJECT_ID,
                BuildConfig.CALENDAR_FCM_SENDER_ID
            )
            if (values.any(String::isBlank)) return // Firebase is skipped unless every option is set
            // runCatching absorbs any failure in setup or registration, so a Firebase error leaves
            // the app running without push.
            runCatching {
                FirebaseApp.initializeApp(
                    app,
                    FirebaseOptions.Builder()
                        .setApplicationId(values[0])
                        .setApiKey(values[1])
                        .setProjectId(values[2])
                        .setGcmSenderId(values[3])
                        .build()
                )
                FirebaseMessaging.getInstance().isAutoInitEnabled = true
            }
        }
    }
}
