/*
 * Runs the phone application under Robolectric against a cloud stub through the PhoneHost rule.
 * Tests move the activity between foreground and background and then check snapshot loading, the
 * offline flag, the unique WorkManager jobs that background scheduling creates or cancels, media
 * upload, and the handling of push tokens and reminders. Each test gets a fresh host from the
 * rule.
 */
package app.lorsaza.calendar.phone

import android.os.Bundle
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.workDataOf
import app.lorsaza.calendar.stubs.CalendarCloudStub
import com.google.firebase.messaging.RemoteMessage
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class CalendarPhoneApplicationTest {
    @get:Rule val host = PhoneHost()

    private fun foreground() = host.launch()

    private fun background(activity: ActivityController<*>) {
        // Pausing and stopping the only activity sends the app to the background, where the model
        // locks parent controls and background work gets scheduled.
        activity.pause().stop()
        // The process lifecycle reports the stop once its delay has passed.
        host.idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun startingInTheForegroundLoadsTheOwnersSnapshot() {
        foreground()
        // The load runs on the model's coroutine scope and the network call runs on the IO
        // dispatcher, so the test waits for the state instead of reading it at once.
        host.until { host.application.model.state.value.snapshot != null }
        val state = host.application.model.state.value
        assertEquals("owner", state.snapshot?.household?.role)
        assertFalse(state.offline)
    }

    @Test
    fun anUnreachableCloudSetsOffline() {
        // With the stub closed before launch, the snapshot call throws IOException, so load sets
        // offline and the snapshot stays null.
        host.cloud.close()
        foreground()
        host.until { host.application.model.state.value.offline }
        assertEquals(null, host.application.model.state.value.snapshot)
    }

    @Test
    fun goingToTheBackgroundSchedulesTheFamilysWorkAndSigningOutElsewhereCancelsIt() {
        val activity = foreground()
        background(activity)
        // The media job's name carries the family id, so each family gets its own upload queue
        // job.
        val names = listOf("calendar-pending", "calendar-media-${CalendarCloudStub.FAMILY}", "calendar-refresh")
        names.forEach { assertTrue(it, host.workInfo(it) != null) }
        // Signing out elsewhere: the model's next load asks for the work to be rebuilt.
        host.signIn(null)
        // The refresh triggers the cancel: load sees a session family, now null, that differs from
        // the last one seen, and calls the scheduling hook.
        host.application.model.refresh()
        host.until { names.all { host.workInfo(it)?.state == WorkInfo.State.CANCELLED } }
    }

    @Test
    fun syncSucceedsAndCancelsTheRefreshOnceSignedOut() {
        background(foreground())
        assertEquals(WorkInfo.State.SUCCEEDED, host.ran("calendar-pending").state)
        // A run still queued for the family when it signs out.
        host.signIn(null)
        // The queued run still names the signed-out family as its scope; syncInBackground answers
        // true for a stale scope, so the run succeeds without touching the cloud.
        host.work.enqueueUniqueWork("left-over", ExistingWorkPolicy.KEEP, OneTimeWorkRequestBuilder<CalendarSyncWorker>().setInputData(workDataOf("scope" to CalendarCloudStub.FAMILY)).build())
        assertEquals(WorkInfo.State.SUCCEEDED, host.ran("left-over").state)
        assertEquals(WorkInfo.State.CANCELLED, host.workInfo("calendar-refresh")?.state)
    }

    @Test
    fun syncRetriesWhileTheCloudIsDown() {
        val activity = foreground()
        // The stub closes after the foreground load, so the background sync's load hits
        // IOException and returns false, and the job is left enqueued for a retry after one
        // attempt.
        host.cloud.close()
        background(activity)
        val info = host.ran("calendar-pending")
        assertEquals(WorkInfo.State.ENQUEUED, info.state)
        assertEquals(1, info.runAttemptCount)
    }

    @Test
    fun mediaWorkerUploadsAQueuedFile() {
        // The file is written straight into the folder that the model's media queue reads.
        val file = File(host.application.filesDir, "media/photo.jpg").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1, 2, 3)) }
        background(foreground())
        assertEquals(WorkInfo.State.SUCCEEDED, host.ran("calendar-media-${CalendarCloudStub.FAMILY}").state)
        // The upload sends the bytes with the file name in the X-Media-Name header, and the stub
        // keeps them under that name.
        assertTrue(host.cloud.media.getValue("photo.jpg").contentEquals(byteArrayOf(1, 2, 3)))
        // The queue deletes a file only after the cloud accepts it.
        assertFalse(file.exists())
    }

    @Test
    fun aNewPushTokenIsKeptAndSentToTheCloud() {
        foreground()
        // The new token is kept in settings and then sent asynchronously with PUT push-token, so
        // the next line waits for the stub to record it.
        Robolectric.setupService(CalendarMessagingService::class.java).onNewToken("token-1")
        host.until { host.cloud.pushTokens.isNotEmpty() }
        assertEquals(listOf("token-1"), host.cloud.pushTokens)
    }

    @Test
    fun onlyAMessageCarryingADeliveryEnqueuesTheCloudReminder() {
        foreground()
        val service = Robolectric.setupService(CalendarMessagingService::class.java)
        // A message without the calendarDelivery key enqueues no reminder work.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("other", "1") }))
        assertEquals(null, host.workInfo("calendar-cloud-reminder"))
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("calendarDelivery", "1") }))
        assertEquals(WorkInfo.State.SUCCEEDED, host.ran("calendar-cloud-reminder").state)
    }
}
