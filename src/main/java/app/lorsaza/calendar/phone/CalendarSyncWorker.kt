/*
 * Runs calendar sync as WorkManager work: the scope string from input data goes to the application
 * model's background sync on the main dispatcher, and the boolean it returns decides between
 * success and retry. Any exception other than cancellation becomes a retry, while cancellation is
 * rethrown so WorkManager sees the worker stopped.
 */
package app.lorsaza.calendar.phone

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs the model's background sync for the scope given in the input data. */
internal class CalendarSyncWorker(
    context: Context,
    parameters: WorkerParameters,
) : CoroutineWorker(context, parameters) {
    override suspend fun doWork(): Result {
        val application = applicationContext as CalendarPhoneApplication
        val finished = try {
            withContext(Dispatchers.Main.immediate) {
                application.model.syncInBackground(inputData.getString("scope"))
            }
        } catch (problem: CancellationException) {
            throw problem
        } catch (_: Exception) {
            // A failed sync is retried rather than reported as success.
            return Result.retry()
        }
        return try {
            if (finished) {
                // When no background scope remains after a finished sync, the unique
                // "calendar-refresh" work is cancelled so it is not run again.
                if (application.model.backgroundScope() == null) {
                    WorkManager.getInstance(application).cancelUniqueWork("calendar-refresh")
                }
                Result.success()
            } else {
                Result.retry()
            }
        } catch (problem: CancellationException) {
            throw problem
        } catch (_: Exception) {
            Result.retry()
        }
    }
}
