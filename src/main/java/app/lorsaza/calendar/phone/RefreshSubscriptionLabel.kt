/*
 * Supplies row content: one Text for refreshing the subscription.
 */
package app.lorsaza.calendar.phone

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.lorsaza.calendar.core.calendarText

/**
 * Its string passes through calendarText before Text renders it.
 */
internal val RefreshSubscriptionLabel: @Composable RowScope.() -> Unit = {
    Text(calendarText("Refresh subscription"))
}
