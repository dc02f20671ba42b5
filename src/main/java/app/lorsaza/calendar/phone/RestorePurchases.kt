/*
 * Restores Play purchases for one billing scope: keeps the store's purchases for the given
 * products and linked account, hands each completed one to accept, and otherwise explains the
 * outcome through the message state.
 */
package app.lorsaza.calendar.phone

import androidx.compose.runtime.MutableState
import app.lorsaza.calendar.core.BillingProduct
import app.lorsaza.calendar.core.BillingState
import app.lorsaza.calendar.core.CalendarModel
import app.lorsaza.calendar.core.NativePurchaseIntent
import com.android.billingclient.api.Purchase

internal suspend fun restorePurchases(
    model: CalendarModel, scope: CalendarModel.BillingScope,
    products: List<BillingProduct>, store: MutableState<CalendarPlayStore?>,
    billing: MutableState<BillingState?>, intent: MutableState<NativePurchaseIntent?>,
    message: MutableState<String?>,
) {
    // Without a connected store there is nothing to restore, so the call returns silently.
    val current = store.value ?: return
    val binding = model.billingBinding(scope)
    val ids = products.map(BillingProduct::productId).toSet()
    val found = buildList {
        // A purchase with no account identifiers is kept, and one tagged with another account is
        // dropped.
        current.purchases().filter { it.products.any(ids::contains) }
            .filter { it.accountIdentifiers?.obfuscatedAccountId?.equals(binding.googleAccountId) ?: true }
            .forEach(::add)
    }.distinctBy(Purchase::getPurchaseToken)
    val active = found.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
    active.forEach {
        // Stops once the scope changes or the parent lock returns mid-restore.
        if (model.billingScope() != scope || !model.parentUnlocked) return
        accept(model, scope, billing, intent, message, it, null)
    }
    if (active.isEmpty()) {
        message.value = if (found.isEmpty()) {
            "No store purchases were found."
        } else {
            "Your purchase is pending. Restore it after payment completes."
        }
    }
}
