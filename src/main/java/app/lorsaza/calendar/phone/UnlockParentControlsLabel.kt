/*
 * Supplies row content: one Text for unlocking parent controls.
 */
package app.lorsaza.calendar.phone

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.lorsaza.calendar.core.calendarText

/**
 * Takes a RowScope receiver, so it fits row slots unchanged.
 */
internal val UnlockParentControlsLabel: @Composable RowScope.() -> Unit = {
    Text(calendarText("Unlock parent controls"))
}
