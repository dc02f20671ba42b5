/*
 * Shows Google Play subscription controls to a household owner. The entry point checks the billing
 * scope and role. The content keeps a Play store client alive for the activity, loads the billing
 * state and Google offers, and shows purchase, restore, manage and retry buttons. Button clicks go
 * through task, which runs one billing job at a time on a shared coroutine scope and turns
 * failures into short messages. A pending purchase intent blocks new purchases until it expires or
 * is settled.
 */
package app.lorsaza.calendar.phone

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import app.lorsaza.calendar.core.BillingState
import app.lorsaza.calendar.core.CalendarModel
import app.lorsaza.calendar.core.CalendarState
import app.lorsaza.calendar.core.NativePurchaseIntent
import app.lorsaza.calendar.core.calendarText
import com.android.billingclient.api.Purchase
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Renders nothing unless a billing scope exists and the snapshot's household is that scope's
 * family with exactly the owner role; a missing snapshot also hides it.
 */
@Composable
fun CalendarPlayBilling(
    activity: Activity,
    model: CalendarModel,
    state: CalendarState,
    onUnlock: () -> Unit,
) {
    val scope = model.billingScope() ?: return
    if (state.snapshot?.household?.id != scope.family || state.snapshot?.household?.role != "owner") return
    CalendarPlayBillingContent(activity, model, scope, state, onUnlock)
}

@Composable
private fun CalendarPlayBillingContent(
    activity: Activity,
    model: CalendarModel,
    scope: CalendarModel.BillingScope,
    state: CalendarState,
    onUnlock: () -> Unit,
) {
    // The store callback, every task and the result handling share this scope, so leaving
    // composition cancels them together.
    val coroutineScope = rememberCoroutineScope()
    val billingState = remember { mutableStateOf<BillingState?>(null) }
    val offers = remember { mutableStateOf<List<CalendarPlayOffer>>(emptyList()) }
    val intent = remember { mutableStateOf<NativePurchaseIntent?>(null) }
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    val retry = remember { mutableIntStateOf(0) }
    val store = remember { mutableStateOf<CalendarPlayStore?>(null) }
    // A new activity gets a new store and the old one is disposed; the change to store.value then
    // restarts the loading effect.
    DisposableEffect(activity) {
        val next = CalendarPlayStore(activity) { result, purchases ->
            coroutineScope.launch {
                onPurchasesResult(model, scope, result, purchases, intent, busy, coroutineScope, message, billingState)
            }
        }
        store.value = next
        CalendarPlayStoreDisposer(next)
    }

    // Reruns when the store appears, when connectivity changes or when retry is bumped; while
    // offline the previous state and offers stay as they are.
    LaunchedEffect(store.value, state.offline, retry.intValue) {
        val play = store.value ?: return@LaunchedEffect
        if (state.offline) return@LaunchedEffect
        try {
            val loaded = model.billingState(scope)
            billingState.value = loaded
            offers.value = play.offers(loaded.catalog.products.filter { it.provider == "google" })
        } catch (error: TimeoutCancellationException) {
            message.value = "Google Play billing is unavailable."
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Errors are shown only if the billing scope is still this one, so a stale load after
            // a family switch stays silent.
            if (model.billingScope() == scope) message.value = billingMessage(error.message)
        }
    }

    // Keyed by intent id, so a new intent restarts the timer and clearing it cancels the wait.
    LaunchedEffect(intent.value?.intentId) {
        val current = intent.value ?: return@LaunchedEffect
        // expiresAt must be an ISO-8601 instant; an already expired intent gives a negative wait,
        // clamped to zero so it clears at once. An intent expiring 30 s from now waits 30000 ms.
        delay((Instant.parse(current.expiresAt).toEpochMilli() - System.currentTimeMillis()).coerceAtLeast(0))
        // Clears only if the intent was not replaced or settled meanwhile.
        if (intent.value == current) intent.value = null
    }

    val products = billingState.value?.catalog?.products.orEmpty().filter { it.provider == "google" }
    // Uses whichever of the loaded and snapshot entitlements was checked most recently; null when
    // neither exists.
    val entitlement = listOfNotNull(billingState.value?.entitlement, state.snapshot?.household?.entitlement)
        .maxByOrNull { it.checkedAt }
    // A Google entitlement or any recorded Google purchase counts as owned and shows the manage
    // button.
    val owned = entitlement?.provider == "google" || billingState.value?.purchases?.any { it.provider == "google" } == true
    // A plus plan hides all offers; the notice to manage elsewhere appears only when that plan is
    // not from Google.
    val managedExternally = entitlement?.plan == "plus"
    // Billing buttons need parent controls unlocked, a connection and no running job.
    val ready = model.parentUnlocked && !state.offline && !busy.value
    Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
        message.value?.let { Text(calendarText(it)) }
        if (managedExternally && entitlement?.provider != "google") Text(calendarText("Manage your subscription in its original purchase channel."))
        if (products.isNotEmpty() || owned) {
            if (!model.parentUnlocked) TextButton(onUnlock, content = UnlockParentControlsLabel)
            // Offer buttons also wait while a purchase intent is pending; only a yearly period
            // gets the yearly label, and any other period reads as monthly.
            if (!managedExternally) offers.value.forEach { offer ->
                Button({ task(model, scope, coroutineScope, busy, message) {
                    launchPurchaseFlow(model, scope, offer, activity, store, message, intent)
                } }, enabled = ready && intent.value == null) {
                    Text(
                        calendarText(
                            if (offer.product.period == "yearly") "{0} per year" else "{0} per month",
                            listOf(offer.price),
                        ),
                    )
                }
            }
            if (products.isNotEmpty()) TextButton({ task(model, scope, coroutineScope, busy, message) {
                restorePurchases(model, scope, products, store, billingState, intent, message)
            } }, enabled = ready, content = RestorePurchasesLabel)
            if (owned) TextButton({
                // If no activity can open the Play page, the failure shows the unavailable
                // message.
                runCatching {
                    activity.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions")),
                    )
                }
                    .onFailure { message.value = "Google Play billing is unavailable." }
            }, enabled = ready, content = ManageSubscriptionLabel)
        }
        if (!state.offline) TextButton(
            {
                // Bumping the counter reruns the loading effect even when store and offline are
                // unchanged; this button needs no parent unlock.
                retry.intValue += 1
                message.value = null
                model.refresh(true)
            },
            enabled = !busy.value,
            content = RefreshSubscriptionLabel,
        )
    }
}

/**
 * Confirms the purchase token, with the selected intent id if any, and replaces the local state
 * with the result. If confirmation throws, the intent stays held and no success message is set.
 */
internal suspend fun accept(
    model: CalendarModel,
    scope: CalendarModel.BillingScope,
    billingState: MutableState<BillingState?>,
    intent: MutableState<NativePurchaseIntent?>,
    message: MutableState<String?>,
    purchase: Purchase,
    selected: NativePurchaseIntent?,
) {
    billingState.value = model.confirmGooglePurchase(scope, purchase.purchaseToken, selected?.intentId)
    intent.value = null
    message.value = "Your payment was checked."
}

/**
 * A click is ignored while busy or after the billing scope has changed; otherwise the message is
 * cleared and work runs on the given scope.
 */
internal fun task(
    model: CalendarModel,
    scope: CalendarModel.BillingScope,
    coroutineScope: kotlinx.coroutines.CoroutineScope,
    busy: MutableState<Boolean>,
    message: MutableState<String?>,
    work: suspend () -> Unit,
) {
    // busy is set before launching, so a second click before the coroutine starts is still
    // rejected.
    if (busy.value || model.billingScope() != scope) return
    busy.value = true
    message.value = null
    coroutineScope.launch {
        try {
            work()
        } catch (error: TimeoutCancellationException) {
            message.value = "Google Play billing is unavailable."
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            if (model.billingScope() == scope) message.value = billingMessage(error.message)
        } finally {
            // Runs on success, failure and cancellation, so the buttons are always re-enabled.
            busy.value = false
        }
    }
}

// Only these messages are shown as they are; anything else gets a generic hint.
private fun billingMessage(message: String?): String =
    when (message) {
        "Unlock parent controls and restore your purchase.",
        "Restore this subscription in its original Calendar family.",
        "A checkout is already in progress. Resume it or cancel it first.",
        "Manage your subscription in its original purchase channel.",
        "Google Play billing is unavailable." -> message.orEmpty()

        else -> "Restore purchases to check the result."
    }
