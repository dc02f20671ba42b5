/*
 * Supplies row content: one Text for managing the Google Play subscription.
 */
package app.lorsaza.calendar.phone

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.lorsaza.calendar.core.calendarText

/**
 * Its string passes through calendarText before Text renders it.
 */
internal val ManageSubscriptionLabel: @Composable RowScope.() -> Unit = {
    Text(calendarText("Manage Google Play subscription"))
}
