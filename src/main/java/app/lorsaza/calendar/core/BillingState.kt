/*
 * The family's billing as the cloud sends it: the catalogue of plans, the entitlement, the
 * recorded purchases, the Google account binding and a prepared purchase intent.
 */
package app.lorsaza.calendar.core

import kotlinx.serialization.Serializable

@Serializable
data class BillingLimits(val displays: Int, val members: Int)

/** period is "monthly" or "yearly"; provider names the store, such as "google". */
@Serializable
data class BillingProduct(val id: String, val productId: String, val basePlanId: String, val period: String, val provider: String)

@Serializable
data class BillingCatalog(val products: List<BillingProduct>)

@Serializable
data class BillingPurchase(val provider: String)

@Serializable
data class BillingState(val catalog: BillingCatalog, val entitlement: Entitlement? = null, val purchases: List<BillingPurchase> = emptyList())

/** googleAccountId is the obfuscated account id that ties Play purchases to the family. */
@Serializable
data class BillingBinding(val googleAccountId: String)

/** expiresAt is an ISO-8601 instant. */
@Serializable
data class NativePurchaseIntent(val intentId: String, val googleAccountId: String, val expiresAt: String)
