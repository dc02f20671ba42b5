/*
 * Serializable record of a product's billing plan, status, check time, configuration version and
 * limits.
 */
package app.lorsaza.calendar.core

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes provider and expiresAt appear as null rather than be omitted; the annotation
 * is experimental, so the opt-in is required.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class Entitlement(
    val product: String,
    val plan: String,
    val status: String,
    @EncodeDefault val provider: String? = null,
    @EncodeDefault val expiresAt: String? = null,
    val checkedAt: String,
    val configurationVersion: Long,
    val limits: BillingLimits,
    // Left out of the output entirely while unset.
    @EncodeDefault(EncodeDefault.Mode.NEVER) val policyActive: Boolean? = null
)
