/*
 * The app's launcher activity: shows the subscription screen for the application's model, and
 * unlocks parent controls once the device credential is confirmed.
 */
package app.lorsaza.calendar.phone

import android.app.KeyguardManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import app.lorsaza.calendar.core.calendarText

class CalendarPhoneActivity : ComponentActivity() {
    private val model get() = (application as CalendarPhoneApplication).model

    private val confirmCredential = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) model.parentUnlocked = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val state by model.state.collectAsState()
            CalendarPlayBilling(this, model, state, ::unlock)
        }
    }

    /** A device without a secure lock has no credential to confirm, and unlocks at once. */
    private fun unlock() {
        @Suppress("DEPRECATION")
        val confirm = getSystemService(KeyguardManager::class.java).createConfirmDeviceCredentialIntent(calendarText("Unlock parent controls"), null)
        if (confirm == null) model.parentUnlocked = true else confirmCredential.launch(confirm)
    }
}
