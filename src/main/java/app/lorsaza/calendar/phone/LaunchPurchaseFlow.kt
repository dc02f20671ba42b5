/*
 * Starts a Google Play purchase for one offer. It connects the store, asks the model for a
 * purchase intent, and launches the billing flow tagged with the intent's account id. The intent
 * is stored in pendingPurchase before launch so onPurchasesResult can match the result. A parent
 * lock or a failed launch cancels the intent again.
 */
package app.lorsaza.calendar.phone

import android.app.Activity

import app.lorsaza.calendar.core.CalendarModel
import app.lorsaza.calendar.core.NativePurchaseIntent

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams

internal suspend fun launchPurchaseFlow(
    model: CalendarModel,
    scope: CalendarModel.BillingScope,
    offer: CalendarPlayOffer,
    activity: Activity,
    storeRef: androidx.compose.runtime.MutableState<CalendarPlayStore?>,
    message: androidx.compose.runtime.MutableState<String?>,
    pendingPurchase: androidx.compose.runtime.MutableState<NativePurchaseIntent?>,
) {
    val store = storeRef.value ?: return
    store.connect()
    val intent = model.prepareNativePurchase(scope, offer.product.id)
    // Returns without cancelling the intent if the billing scope changed during the calls above.
    if (model.billingScope() != scope) return
    if (!model.parentUnlocked) {
        model.cancelNativePurchase(scope, intent.intentId)
        message.value = "Unlock parent controls"
        return
    }
    // This must be set before launch, because onPurchasesResult returns early when it finds no
    // pending intent.
    pendingPurchase.value = intent
    val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
        .setProductDetails(offer.details)
        .setOfferToken(offer.token)
        .build()
    val flowParams = BillingFlowParams.newBuilder()
        .setProductDetailsParamsList(listOf(productParams))
        .setObfuscatedAccountId(intent.googleAccountId)
        .build()
    val launch = store.client.launchBillingFlow(activity, flowParams)
    if (launch.responseCode != BillingClient.BillingResponseCode.OK) {
        model.cancelNativePurchase(scope, intent.intentId)
        pendingPurchase.value = null
        message.value =
            if (launch.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                "Restore purchases to check the result."
            } else "Google Play billing is unavailable."
    }
}
