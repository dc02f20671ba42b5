/*
 * Checks the JSON form of an entitlement with the library's default Json, which leaves out
 * properties that keep their default value: an unset policyActive stays out, while provider and
 * expiresAt are written as null. It also checks the hardware state's defaults.
 */
package app.lorsaza.calendar.core

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

class CoreRecordsTest {
    private val entitlement = Entitlement("calendar", "free", "active", checkedAt = "2026-12-16T12:00:00Z", configurationVersion = 1, limits = BillingLimits(1, 6))

    @Test
    fun entitlementWritesNullsAndLeavesOutAnUnsetPolicy() {
        val json = Json.encodeToString(Entitlement.serializer(), entitlement)
        assertEquals(
            "{\"product\":\"calendar\",\"plan\":\"free\",\"status\":\"active\",\"provider\":null,\"expiresAt\":null," +
                "\"checkedAt\":\"2026-12-16T12:00:00Z\",\"configurationVersion\":1,\"limits\":{\"displays\":1,\"members\":6}}",
            json,
        )
        val active = entitlement.copy(policyActive = true)
        val written = Json.encodeToString(Entitlement.serializer(), active)
        // Once set, policyActive is written last, and the text decodes back to an equal value.
        assertEquals(true, written.endsWith(",\"policyActive\":true}"))
        assertEquals(active, Json.decodeFromString(Entitlement.serializer(), written))
    }

    @Test
    fun hardwareStateDefaults() {
        val state = CalendarHardwareState()
        assertEquals(state, CalendarHardwareState())
        assertEquals(listOf(80, 80, "window"), listOf(state.saved, state.active, state.level))
    }
}
