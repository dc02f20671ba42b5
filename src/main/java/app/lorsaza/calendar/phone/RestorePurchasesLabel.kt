/*
 * Supplies row content: one Text for restoring Google Play purchases.
 */
package app.lorsaza.calendar.phone

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.lorsaza.calendar.core.calendarText

/**
 * The RowScope receiver lets row-style slots take this lambda directly.
 */
internal val RestorePurchasesLabel: @Composable RowScope.() -> Unit = {
    Text(calendarText("Restore Google Play purchases"))
}
