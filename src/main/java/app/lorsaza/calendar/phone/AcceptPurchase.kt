/*
 * Passes a completed Play purchase and the intent it matched, along with the shared billing,
 * pending and message state, unchanged to accept.
 */
package app.lorsaza.calendar.phone

import app.lorsaza.calendar.core.BillingState
import app.lorsaza.calendar.core.CalendarModel
import app.lorsaza.calendar.core.NativePurchaseIntent

import com.android.billingclient.api.Purchase

internal suspend fun acceptPurchase(
    model: CalendarModel,
    scope: CalendarModel.BillingScope,
    billingState: androidx.compose.runtime.MutableState<BillingState?>,
    pendingPurchase: androidx.compose.runtime.MutableState<NativePurchaseIntent?>,
    message: androidx.compose.runtime.MutableState<String?>,
    purchase: Purchase,
    pendingIntent: NativePurchaseIntent,
) {
    // onPurchasesResult calls this only after the purchase's account id matched the intent and its
    // state was PURCHASED.
    accept(
        model,
        scope,
        billingState,
        pendingPurchase,
        message,
        purchase,
        pendingIntent,
    )
}
