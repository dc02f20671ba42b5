/*
 * Cancels a prepared purchase intent in the model and drops it from the shared pending-purchase
 * state.
 */
package app.lorsaza.calendar.phone

import app.lorsaza.calendar.core.CalendarModel
import app.lorsaza.calendar.core.NativePurchaseIntent

internal suspend fun cancelStaleIntent(
    model: CalendarModel,
    scope: CalendarModel.BillingScope,
    pendingIntent: NativePurchaseIntent,
    pendingPurchase: androidx.compose.runtime.MutableState<NativePurchaseIntent?>,
) {
    model.cancelNativePurchase(scope, pendingIntent.intentId)
    // With this set to null, onPurchasesResult ignores any later billing result for the intent.
    pendingPurchase.value = null
}
