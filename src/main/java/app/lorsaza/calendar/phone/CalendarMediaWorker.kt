/*
 * Runs the app model's media upload queue as WorkManager work tied to one background scope. doWork
 * runs on the main dispatcher and first drops any request whose "scope" input no longer matches
 * model.backgroundScope(). Otherwise it opens the media queue, moves to a foreground data-sync
 * notification while items are pending, and calls tick. The worker asks to be retried while the
 * same scope still has pending media or after a failure, and succeeds otherwise.
 */
package app.lorsaza.calendar.phone

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import app.lorsaza.calendar.core.calendarText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CalendarMediaWorker(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {
    private fun uploadNotification(): ForegroundInfo {
        val manager = applicationContext.getSystemService(NotificationManager::class.java)
        // Android keeps an existing channel with the same id, so creating it on every call adds no
        // duplicates.
        manager.createNotificationChannel(NotificationChannel("calendar-media", "Lorsaza Calendar", NotificationManager.IMPORTANCE_LOW))
        val notification = NotificationCompat.Builder(applicationContext, "calendar-media")
            .setSmallIcon(android.R.drawable.stat_sys_upload).setContentTitle(calendarText("Send photos & videos"))
            .setOngoing(true).build()
        // getForegroundInfo and setForeground both use this builder, so the notification id and
        // channel never differ between them.
        return ForegroundInfo(1721, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
    }

    override suspend fun getForegroundInfo(): ForegroundInfo = uploadNotification()

    override suspend fun doWork(): Result = withContext(Dispatchers.Main.immediate) {
        val model = (applicationContext as CalendarPhoneApplication).model
        val requested = inputData.getString("scope")
        // A missing or stale scope counts as success, not failure, so WorkManager stops rerunning
        // work the model has moved away from.
        if (requested == null || requested != model.backgroundScope()) return@withContext Result.success()
        try {
            val media = model.media
            media.open()
            // Foreground is requested only with pending media, so an empty queue ends without a
            // notification.
            if (media.pending) setForeground(uploadNotification())
            media.tick()
            // Scope is checked again after tick because it can change meanwhile: if "a" becomes
            // "b" during tick, pending items still yield success.
            if (requested == model.backgroundScope() && media.pending) Result.retry() else Result.success()
        } catch (e: CancellationException) {
            // Rethrown so the catch-all below can't turn a stopped worker into a retry.
            throw e
        } catch (e: Exception) {
            if (requested == model.backgroundScope()) Result.retry() else Result.success()
        }
    }
}
