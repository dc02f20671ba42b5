/*
 * Handles the Play billing result for the flow that launchPurchaseFlow started, using the intent
 * that function stored in pendingPurchase. Results are dropped if they arrive under a different
 * billing scope or when no intent is pending. Every branch clears busy. A matched, purchased item
 * is accepted and a user cancel withdraws the intent, both through task on coroutineScope, while any
 * other outcome only sets a message.
 */
package app.lorsaza.calendar.phone

import app.lorsaza.calendar.core.BillingState
import app.lorsaza.calendar.core.CalendarModel
import app.lorsaza.calendar.core.NativePurchaseIntent

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

import kotlinx.coroutines.CoroutineScope

internal suspend fun onPurchasesResult(
    model: CalendarModel,
    scope: CalendarModel.BillingScope,
    result: BillingResult,
    purchases: List<Purchase>,
    pendingPurchase: androidx.compose.runtime.MutableState<NativePurchaseIntent?>,
    busy: androidx.compose.runtime.MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    message: androidx.compose.runtime.MutableState<String?>,
    billingState: androidx.compose.runtime.MutableState<BillingState?>,
) {
    // A changed scope means this result belongs to an older billing session.
    if (model.billingScope() != scope) return
    // Null after cancelStaleIntent or a failed launch.
    val intent = pendingPurchase.value ?: return
    when (result.responseCode) {
        BillingClient.BillingResponseCode.OK -> {
            busy.value = false
            // Match the purchase to the account id the billing flow was launched with.
            val match = purchases.firstOrNull {
                it.accountIdentifiers?.obfuscatedAccountId == intent.googleAccountId
            }
            // A pending or unmatched purchase leaves the intent in place so that a later restore
            // can finish it.
            if (match != null && match.purchaseState == Purchase.PurchaseState.PURCHASED) {
                task(model, scope, coroutineScope, busy, message) {
                    acceptPurchase(model, scope, billingState, pendingPurchase, message, match, intent)
                }
            } else {
                message.value = "Your purchase is pending. Restore it after payment completes."
            }
        }
        BillingClient.BillingResponseCode.USER_CANCELED -> {
            busy.value = false
            task(model, scope, coroutineScope, busy, message) {
                cancelStaleIntent(model, scope, intent, pendingPurchase)
            }
        }
        else -> {
            busy.value = false
            message.value = "Restore purchases to check the result."
        }
    }
}
