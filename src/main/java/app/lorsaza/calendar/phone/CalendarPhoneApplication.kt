/*
 * Holds one CalendarModel in the application's own ViewModelStore and ties it to the process
 * lifecycle. On entering the foreground the model is activated and a default-network callback
 * refreshes it whenever a network arrives. On leaving, the callback is dropped, the model paused,
 * and WorkManager jobs are rebuilt from the model's background scope. The model can also request
 * that rescheduling itself through the hook set when it is created.
 */
package app.lorsaza.calendar.phone

import android.app.Application
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.lorsaza.calendar.core.CalendarModel
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class CalendarPhoneApplication : Application(), ViewModelStoreOwner, DefaultLifecycleObserver {
    /**
     * Built on first access; the factory only knows CalendarModel and throws for any other class,
     * and the hook makes the model's own scheduling requests run enqueuePending.
     */
    val model by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(type: Class<T>): T {
                require(type == CalendarModel::class.java); @Suppress("UNCHECKED_CAST")
                return CalendarModel(this@CalendarPhoneApplication, false) as T
            }
        }).get(CalendarModel::class.java).also { it.setScheduleBackground { enqueuePending() } }
    }
    /**
     * SupervisorJob keeps one failed refresh from cancelling later launches.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    override val viewModelStore = ViewModelStore()

    override fun onCreate() {
        super<Application>.onCreate()
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        CalendarMessagingService.configure(this)
    }

    override fun onStart(owner: LifecycleOwner) {
        model.activateForeground()
        // The null check stops a second registration if onStart repeats without an onStop between.
        if (networkCallback == null) {
            val callback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    // onAvailable also fires right after registration when a network is already
                    // up; the state check skips refreshing if the process left the foreground
                    // before this coroutine ran.
                    appScope.launch { if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) model.refresh() }
                }
            }
            networkCallback = callback
            getSystemService(ConnectivityManager::class.java).registerDefaultNetworkCallback(callback)
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        // Clearing the field lets the next onStart register a fresh callback.
        networkCallback?.let { getSystemService(ConnectivityManager::class.java).unregisterNetworkCallback(it) }; networkCallback = null
        model.pauseForBackground()
        enqueuePending()
    }

    fun enqueueCloudReminder() {
        // Without a background scope there is nothing to remind about; KEEP leaves an already
        // queued reminder untouched.
        val scope = model.backgroundScope() ?: return
        val work = OneTimeWorkRequestBuilder<CalendarSyncWorker>().setInputData(workDataOf("scope" to scope))
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST).addTag("calendar-sync").build()
        WorkManager.getInstance(this).enqueueUniqueWork("calendar-cloud-reminder", ExistingWorkPolicy.KEEP, work)
    }

    fun enqueuePending() {
        val scope = model.backgroundScope()
        WorkManager.getInstance(this).run {
            // A null scope cancels every sync and media job, the periodic refresh included, since
            // it carries the calendar-sync tag.
            if (scope == null) { cancelAllWorkByTag("calendar-sync"); cancelAllWorkByTag("calendar-media"); return }
        val data = workDataOf("scope" to scope)
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        // REPLACE makes the newest scope win over a still-pending run; retries wait 10 s, then 20
        // s, 40 s and so on.
        enqueueUniqueWork("calendar-pending", ExistingWorkPolicy.REPLACE, OneTimeWorkRequestBuilder<CalendarSyncWorker>()
            .setInputData(data).setConstraints(constraints).setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.SECONDS)
            .addTag("calendar-sync").build())
        // Revocation scopes get no media work and no periodic refresh.
        if (scope.startsWith("revocations:")) { cancelUniqueWork("calendar-refresh"); return }
        // The scope is part of the name, so scope "abc" gets "calendar-media-abc" and each scope
        // keeps one media job that KEEP will not restart.
        enqueueUniqueWork("calendar-media-$scope", ExistingWorkPolicy.KEEP,
            OneTimeWorkRequestBuilder<CalendarMediaWorker>().setInputData(data).setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.SECONDS).addTag("calendar-media").build())
        // UPDATE keeps the existing schedule while swapping in the new scope; 15 minutes is
        // WorkManager's minimum periodic interval.
        enqueueUniquePeriodicWork("calendar-refresh", ExistingPeriodicWorkPolicy.UPDATE,
            PeriodicWorkRequestBuilder<CalendarSyncWorker>(15, TimeUnit.MINUTES).setInputData(data)
                .setConstraints(constraints).addTag("calendar-sync").build())
        }
    }
}
