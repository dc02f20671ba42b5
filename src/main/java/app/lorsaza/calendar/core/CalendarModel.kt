/*
 * The phone app's view of the signed-in family. The session that sign-in leaves in the app's
 * settings (cloud address, family id, session token) says which family that is; the model loads
 * the family's snapshot from that cloud, runs background sync and the media upload queue, sends
 * the push token, and makes the cloud's billing calls for the subscription screen.
 */
package app.lorsaza.calendar.core

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** snapshot is null before the first load and while signed out. */
data class CalendarState(val snapshot: CalendarSnapshot?, val offline: Boolean)

/** The app's own settings, where sign-in leaves the session and the push token is kept. */
internal fun calendarSettings(context: Context): SharedPreferences = context.getSharedPreferences("calendar", Context.MODE_PRIVATE)

/**
 * sharedDisplay marks the family's shared display, which runs the same model; the phone passes
 * false.
 */
class CalendarModel(application: Application, val sharedDisplay: Boolean) : AndroidViewModel(application) {
    data class BillingScope(val family: String)

    private class Session(val cloud: String, val family: String, val token: String)

    private val json = Json { ignoreUnknownKeys = true }
    private val mutableState = MutableStateFlow(CalendarState(null, false))
    val state: StateFlow<CalendarState> = mutableState

    /** Locked at start and again whenever the app leaves the foreground. */
    var parentUnlocked by mutableStateOf(false)

    val media = CalendarMediaQueue(File(application.filesDir, "media")) { file ->
        val session = session() ?: error("Signed out.")
        call(session, "POST", "media", file.readBytes(), "application/octet-stream", mapOf("X-Media-Name" to file.name))
    }

    private var loading: Job? = null
    private var scheduleBackground: (() -> Unit)? = null
    private var seenScope = session()?.family

    private fun session(): Session? {
        val settings = calendarSettings(getApplication())
        return Session(
            settings.getString("cloud", null) ?: return null,
            settings.getString("family", null) ?: return null,
            settings.getString("session", null) ?: return null,
        )
    }

    fun setScheduleBackground(hook: () -> Unit) {
        scheduleBackground = hook
    }

    fun backgroundScope(): String? = session()?.family

    fun billingScope(): BillingScope? = session()?.family?.let(::BillingScope)

    fun activateForeground() = refresh()

    fun pauseForBackground() {
        parentUnlocked = false
    }

    /** A call while a load runs is dropped, unless forced, which restarts the load. */
    fun refresh(force: Boolean = false) {
        if (loading?.isActive == true) {
            if (!force) return
            loading?.cancel()
        }
        // An error that the cloud answers leaves the state as it was.
        loading = viewModelScope.launch { runCatching { load() } }
    }

    /** True at once for a null or stale scope; false when the cloud can't be reached. */
    suspend fun syncInBackground(scope: String?): Boolean = scope == null || scope != backgroundScope() || load()

    /**
     * Reads the session, asks for background scheduling when its family differs from the one last
     * seen, and loads that family's snapshot.
     */
    private suspend fun load(): Boolean {
        val session = session()
        if (session?.family != seenScope) {
            seenScope = session?.family
            scheduleBackground?.invoke()
        }
        if (session == null) {
            mutableState.value = CalendarState(null, false)
            return true
        }
        val snapshot = try {
            call(session, "GET", "snapshot")
        } catch (unreachable: IOException) {
            mutableState.update { it.copy(offline = true) }
            return false
        }
        mutableState.value = CalendarState(json.decodeFromString(snapshot), false)
        return true
    }

    /** Sends the kept push token, so that the cloud can send this session its reminders. */
    suspend fun receiveCloudReminder() {
        val session = session() ?: return
        val token = CalendarReminders.pushToken(getApplication()) ?: return
        // A token that doesn't reach the cloud is sent again with the next one.
        runCatching { call(session, "PUT", "push-token", buildJsonObject { put("token", token) }.toString().toByteArray()) }
    }

    suspend fun billingState(scope: BillingScope): BillingState = json.decodeFromString(billing(scope, "GET", "billing"))

    suspend fun billingBinding(scope: BillingScope): BillingBinding = json.decodeFromString(billing(scope, "GET", "billing/binding"))

    suspend fun prepareNativePurchase(scope: BillingScope, productId: String): NativePurchaseIntent =
        json.decodeFromString(billing(scope, "POST", "billing/intents", buildJsonObject { put("productId", productId) }.toString()))

    suspend fun cancelNativePurchase(scope: BillingScope, intentId: String) {
        billing(scope, "DELETE", "billing/intents/$intentId")
    }

    suspend fun confirmGooglePurchase(scope: BillingScope, purchaseToken: String, intentId: String?): BillingState =
        json.decodeFromString(
            billing(scope, "POST", "billing/google", buildJsonObject { put("purchaseToken", purchaseToken); put("intentId", intentId) }.toString()),
        )

    private suspend fun billing(scope: BillingScope, method: String, path: String, body: String? = null): String {
        val session = session()?.takeIf { it.family == scope.family } ?: error("Signed out.")
        return call(session, method, path, body?.toByteArray())
    }

    /**
     * Calls the family's resource at the cloud. An unreachable cloud throws IOException; an error
     * that the cloud answers throws IllegalStateException with the cloud's message.
     */
    private suspend fun call(
        session: Session,
        method: String,
        path: String,
        body: ByteArray? = null,
        type: String = "application/json",
        headers: Map<String, String> = emptyMap(),
    ): String = withContext(Dispatchers.IO) {
        val connection = URL("${session.cloud.trimEnd('/')}/v1/families/${session.family}/$path").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = 10_000
            connection.readTimeout = 20_000
            connection.setRequestProperty("Authorization", "Bearer ${session.token}")
            headers.forEach(connection::setRequestProperty)
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", type)
                connection.outputStream.use { it.write(body) }
            }
            val code = connection.responseCode
            val text = (if (code < 400) connection.inputStream else connection.errorStream)?.use { it.readBytes().decodeToString() }.orEmpty()
            if (code >= 400) {
                error(runCatching { json.parseToJsonElement(text).jsonObject.getValue("error").jsonPrimitive.content }.getOrDefault("The calendar cloud answered $code."))
            }
            text
        } finally {
            connection.disconnect()
        }
    }
}
