/*
 * Wraps a Play Billing client for subscription products. Each query first runs connect, which uses
 * a mutex so only one handshake happens at a time. It then turns a callback-style billing call
 * into a suspending one with a 12-second timeout, and throws IllegalStateException on any response
 * other than OK. offers pairs queried product details with BillingProduct entries to build priced
 * offers, and purchases returns the account's subscription purchases. Purchase updates go to the
 * constructor's callback, with a null list replaced by an empty one.
 */
package app.lorsaza.calendar.phone

import android.app.Activity
import app.lorsaza.calendar.core.BillingProduct
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.resume

internal class CalendarPlayStore(
    activity: Activity,
    updates: (BillingResult, List<Purchase>) -> Unit,
) {
    val client: BillingClient =
        BillingClient.newBuilder(activity)
            .setListener { result, purchases -> updates(result, purchases.orEmpty()) }
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts()
                    .enablePrepaidPlans()
                    .build(),
            )
            .enableAutoServiceReconnection()
            .build()
    /**
     * Makes concurrent connect calls wait for one another, so a second caller finds the client
     * ready and returns instead of starting another connection.
     */
    private val connection = Mutex()

    suspend fun connect(): Unit =
        connection.withLock {
            if (client.isReady) return
            val result =
                withTimeout(12_000) {
                    suspendCancellableCoroutine { continuation ->
                        client.startConnection(object : BillingClientStateListener {
                            override fun onBillingSetupFinished(result: BillingResult) {
                                // The listener may fire after withTimeout has cancelled the
                                // coroutine, and resuming a finished continuation would throw, so
                                // late results are dropped.
                                if (continuation.isActive) continuation.resume(result.responseCode)
                            }

                            // Disconnects are not acted on here; the next connect call sees
                            // isReady false and starts a new connection.
                            override fun onBillingServiceDisconnected() = Unit
                        })
                    }
                }
            // A timeout surfaces as TimeoutCancellationException from withTimeout, before this
            // check runs.
            check(result == BillingClient.BillingResponseCode.OK) { "Google Play billing is unavailable." }
        }

    suspend fun offers(products: List<BillingProduct>): List<CalendarPlayOffer> {
        if (products.isEmpty()) return emptyList()
        connect()
        val params =
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    products.map { it.productId }.distinct().map { productId ->
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()
                    },
                )
                .build()
        val result =
            withTimeout(12_000) {
                suspendCancellableCoroutine { continuation ->
                    client.queryProductDetailsAsync(params) { result, queried ->
                        if (continuation.isActive) continuation.resume(result.responseCode to queried.productDetailsList)
                    }
                }
            }
        check(result.first == BillingClient.BillingResponseCode.OK) { "Google Play billing is unavailable." }
        // Products that have no details, no matching base plan or no usable phase are skipped, so
        // the result may be shorter than the input.
        return products.mapNotNull { product ->
            val details = result.second.find { it.productId == product.productId } ?: return@mapNotNull null
            val offer = details.subscriptionOfferDetails
                ?.find { it.basePlanId == product.basePlanId && it.offerId == null }
                ?: return@mapNotNull null
            // Any period other than "yearly" is treated as monthly: "monthly" maps to P1M, and so
            // does any unrecognised value.
            val period = if (product.period == "yearly") "P1Y" else "P1M"
            // Only a single infinitely recurring phase of the plan's period yields a price.
            val phase =
                offer.pricingPhases.pricingPhaseList
                    .filter { it.billingPeriod == period && it.recurrenceMode == 1 }
                    .singleOrNull()
                    ?: return@mapNotNull null
            CalendarPlayOffer(product, details, offer.offerToken, phase.formattedPrice)
        }
    }

    suspend fun purchases(): List<Purchase> {
        connect()
        val result =
            withTimeout(12_000) {
                suspendCancellableCoroutine { continuation ->
                    client.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                    ) { result, purchases ->
                        if (continuation.isActive) continuation.resume(result.responseCode to purchases)
                    }
                }
            }
        check(result.first == BillingClient.BillingResponseCode.OK) { "Google Play billing is unavailable." }
        // An empty list means the account holds no subscription purchases.
        return result.second
    }
}
