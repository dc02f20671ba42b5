/*
 * Drives the subscription screen with Compose tests against the cloud stub and a BillingClient
 * test double, whose static paidFlow decides how each billing flow ends. Each test signs in,
 * launches the activity and waits for the first snapshot, then finds controls by their text,
 * unlocks parent controls through its button and checks what the stub cloud recorded. The purchase
 * intent lifetime is cut to two seconds so that an intent can expire within one five-second wait.
 */
package app.lorsaza.calendar.phone

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.lorsaza.calendar.core.CalendarModel
import app.lorsaza.calendar.stubs.CalendarCloudStub
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import java.time.Duration
import java.util.function.Function
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalendarPlayBillingTest {
    @get:Rule val host = PhoneHost(intentLifetime = Duration.ofSeconds(2))
    @get:Rule val compose = createEmptyComposeRule()

    private val monthly = "$4.99 per month"
    private val yearly = "$49.99 per year"

    @After
    fun unpaid() {
        // paidFlow and owned are static, so they are reset after each test to keep later tests
        // from inheriting a purchase.
        BillingClient.paidFlow = null
        BillingClient.owned.clear()
    }

    /** Play ends the next billing flow with a purchase in this state, for the flow's account. */
    private fun pay(state: Int) {
        BillingClient.paidFlow = Function { Purchase("token-1", listOf("calendar_plus"), state, it.obfuscatedAccountId) }
    }

    private fun show(session: String = CalendarCloudStub.OWNER_SESSION): Activity {
        host.signIn(session)
        val activity = host.launch().get()
        // The screen has nothing to show until the model's first snapshot has loaded.
        compose.waitUntil(5_000) { host.application.model.state.value.snapshot != null }
        return activity
    }

    /**
     * Text shows up only after asynchronous cloud calls, so the check waits up to five seconds
     * instead of asserting at once.
     */
    private fun shown(text: String) = compose.waitUntil(5_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun absent(text: String) = assertTrue(text, compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty())

    private fun unlock(offer: String = monthly) {
        shown(offer)
        // The checks that follow expect the offers to become enabled after this click with no
        // credential screen, which is how the activity behaves when the keyguard gives no confirm
        // intent.
        compose.onNodeWithText("Unlock parent controls").performClick()
    }

    private fun unlockAndBuy(offer: String) {
        unlock(offer)
        compose.onNodeWithText(offer).assertIsEnabled().performClick()
    }

    @Test
    fun theOwnerSeesBothOffersLockedWithRestoreAndRefresh() {
        show()
        shown(monthly)
        // Before unlocking, the offers and restore are disabled, while refresh stays enabled.
        compose.onNodeWithText(monthly).assertIsNotEnabled()
        compose.onNodeWithText(yearly).assertIsNotEnabled()
        compose.onNodeWithText("Unlock parent controls").assertIsEnabled()
        compose.onNodeWithText("Restore Google Play purchases").assertIsNotEnabled()
        compose.onNodeWithText("Refresh subscription").assertIsEnabled()
        // The manage link appears only once a subscription is active.
        absent("Manage Google Play subscription")
    }

    @Test
    fun aMemberSeesNothing() {
        // A member session gets no billing controls at all.
        show(CalendarCloudStub.MEMBER_SESSION)
        compose.waitForIdle()
        absent("Refresh subscription")
        absent(monthly)
    }

    @Test
    fun unlockingParentControlsEnablesTheOffers() {
        show()
        unlock()
        compose.onNodeWithText(monthly).assertIsEnabled()
        compose.onNodeWithText("Restore Google Play purchases").assertIsEnabled()
        absent("Unlock parent controls")
    }

    @Test
    fun aCancelledPurchaseWithdrawsTheIntentAtTheCloud() {
        var openAtCheckout = 0
        // A flow that yields null ends without a purchase. It records how many intents the cloud
        // held at checkout, which shows that an intent was open then and withdrawn afterwards.
        BillingClient.paidFlow = Function { openAtCheckout = host.cloud.intents.size; null }
        show()
        unlockAndBuy(monthly)
        host.until { openAtCheckout == 1 && host.cloud.intents.isEmpty() }
        compose.onNodeWithText(monthly).assertIsEnabled()
    }

    @Test
    fun aPaidPurchaseIsConfirmedAndManageOpensPlay() {
        // googlePaid makes the stub accept the purchase confirmation.
        host.cloud.googlePaid = true
        pay(Purchase.PurchaseState.PURCHASED)
        val activity = show()
        unlockAndBuy(yearly)
        shown("Your payment was checked.")
        // Once a subscription is confirmed, the offers are no longer shown.
        absent(monthly)
        compose.onNodeWithText("Manage Google Play subscription").performClick()
        // Manage opens a VIEW intent for Play's subscription page.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://play.google.com/store/account/subscriptions", opened.dataString)
    }

    @Test
    fun anUnpaidPurchaseIsRefusedByTheCloud() {
        // Without googlePaid the cloud refuses the confirmation, and the screen asks the user to
        // restore purchases.
        pay(Purchase.PurchaseState.PURCHASED)
        show()
        unlockAndBuy(monthly)
        shown("Restore purchases to check the result.")
        absent("Manage Google Play subscription")
    }

    @Test
    fun restoreWithNothingOwnedSaysSo() {
        show()
        unlock()
        compose.onNodeWithText("Restore Google Play purchases").performClick()
        shown("No store purchases were found.")
    }

    @Test
    fun aPendingPurchaseKeepsTheOffersDisabledUntilItsIntentExpires() {
        pay(Purchase.PurchaseState.PENDING)
        show()
        unlockAndBuy(monthly)
        shown("Your purchase is pending. Restore it after payment completes.")
        compose.onNodeWithText(monthly).assertIsNotEnabled()
        compose.onNodeWithText(yearly).assertIsNotEnabled()
        // The offers become enabled again only after the pending intent's two-second lifetime has
        // run out.
        compose.waitUntil(5_000) { runCatching { compose.onNodeWithText(monthly).assertIsEnabled() }.isSuccess }
    }

    @Test
    fun refreshShowsASubscriptionBoughtElsewhere() {
        show()
        shown(monthly)
        host.cloud.googlePaid = true
        // The confirmation is made outside the screen, so the screen shows no change until it is
        // refreshed.
        runBlocking { host.application.model.confirmGooglePurchase(CalendarModel.BillingScope(CalendarCloudStub.FAMILY), "token-2", null) }
        absent("Manage Google Play subscription")
        compose.onNodeWithText("Refresh subscription").performClick()
        shown("Manage Google Play subscription")
        assertFalse(host.application.model.state.value.offline)
    }

    @Test
    fun aSecondCheckoutIsRefusedWithTheCloudsMessage() {
        show()
        val scope = CalendarModel.BillingScope(CalendarCloudStub.FAMILY)
        val refusal = runBlocking {
            // The first checkout leaves an intent open. The second is refused, and call passes on
            // the cloud's error field as the exception message.
            host.application.model.prepareNativePurchase(scope, "plus-monthly")
            runCatching { host.application.model.prepareNativePurchase(scope, "plus-yearly") }.exceptionOrNull()
        }
        assertEquals("A checkout is already in progress. Resume it or cancel it first.", refusal?.message)
    }
}
