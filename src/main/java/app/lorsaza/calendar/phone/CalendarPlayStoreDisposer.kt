/*
 * Ties the billing client's lifetime to a Compose effect, closing its connection once the effect
 * is disposed.
 */
package app.lorsaza.calendar.phone

import androidx.compose.runtime.DisposableEffectResult

/** Ends the billing connection with the Compose disposable effect. */
internal class CalendarPlayStoreDisposer(private val store: CalendarPlayStore) : DisposableEffectResult {
    override fun dispose() = store.client.endConnection()
}
