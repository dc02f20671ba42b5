package app.lorsaza.calendar.phone

import app.lorsaza.calendar.core.BillingProduct
import com.android.billingclient.api.ProductDetails

/** A Play product with its details, offer token and price. */
internal data class CalendarPlayOffer(
    val product: BillingProduct,
    val details: ProductDetails,
    val token: String,
    val price: String,
)
