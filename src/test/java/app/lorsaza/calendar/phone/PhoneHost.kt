/*
 * The host's part under Robolectric, for the tests and the start: the stand-in cloud, the session
 * that sign-in leaves in the settings, the startup provider that a device runs at start, a fresh
 * WorkManager per test, and waits for work running on other threads.
 */
package app.lorsaza.calendar.phone

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.lorsaza.calendar.stubs.CalendarCloudStub
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

class PhoneHost(private val intentLifetime: Duration = Duration.ofMinutes(15)) : ExternalResource() {
    lateinit var cloud: CalendarCloudStub
    val application: CalendarPhoneApplication get() = ApplicationProvider.getApplicationContext()
    val work: WorkManager get() = WorkManager.getInstance(application)

    override fun before() {
        cloud = CalendarCloudStub(intentLifetime = intentLifetime)
        // Startup and WorkManager keep their instances in statics that outlive one test's
        // application, as does the process lifecycle below.
        set(AppInitializer::class.java, null, "sInstance" to null)
        set(WorkManagerImpl::class.java, null, "sDelegatedInstance" to null, "sDefaultInstance" to null)
        signIn(CalendarCloudStub.OWNER_SESSION)
    }

    override fun after() {
        cloud.close()
        val process = ProcessLifecycleOwner.get()
        process.lifecycle.removeObserver(application)
        (process.lifecycle as LifecycleRegistry).currentState = Lifecycle.State.CREATED
        set(ProcessLifecycleOwner::class.java, process, "startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true)
    }

    private fun set(type: Class<*>, owner: Any?, vararg values: Pair<String, Any?>) = values.forEach { (name, value) ->
        type.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
    }

    /** Writes the session as sign-in leaves it; null signs out. */
    fun signIn(session: String?, cloudAddress: String = cloud.address) {
        val settings = application.getSharedPreferences("calendar", 0).edit()
        if (session == null) settings.clear() else settings.putString("cloud", cloudAddress).putString("family", CalendarCloudStub.FAMILY).putString("session", session)
        settings.commit()
    }

    /** Runs the startup provider as the system does when the process starts. */
    fun start() {
        // The device's network reaches the internet, as WorkManager's network constraint asks.
        val connectivity = application.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${application.packageName}.androidx-startup")
    }

    /** Starts the app as a device does: the startup provider, then the launcher activity. */
    fun launch(): ActivityController<Activity> {
        start()
        val launch = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup()
    }

    /** Idles the main looper until the condition holds, while other threads do their part. */
    fun until(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    fun idleFor(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    fun workInfo(name: String): WorkInfo? = work.getWorkInfosForUniqueWork(name).get().lastOrNull()

    /** Waits until the unique work has run once (or been cancelled) and gives its state. */
    fun ran(name: String): WorkInfo {
        until { workInfo(name).let { it != null && (it.state.isFinished || it.runAttemptCount > 0 && it.state == WorkInfo.State.ENQUEUED) } }
        return workInfo(name)!!
    }
}
