/*
 * Checks the presentation policy by calling its functions on the defaults with one field changed
 * and on fixed inputs. Resolving against a system locale tag yields the language, locale, clock
 * style and first weekday, and the other tests cover number and clock formatting, device settings
 * checks, the draft rules of edits and when a cached forecast may be shown. The tests share no
 * state.
 */
package app.lorsaza.calendar.core

import app.lorsaza.calendar.core.CalendarPresentationPolicy.clock
import app.lorsaza.calendar.core.CalendarPresentationPolicy.defaults
import app.lorsaza.calendar.core.CalendarPresentationPolicy.number
import app.lorsaza.calendar.core.CalendarPresentationPolicy.resolve
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class CalendarPresentationPolicyTest {
    /**
     * Weekdays are numbered from 0 for Sunday, so 3 below is Wednesday and 6 is Saturday.
     */
    private fun firstDay(system: String, weekStart: String = "locale") = resolve(defaults.copy(weekStart = weekStart), system).firstDay

    @Test
    fun resolvesAndFormatsForTheSystemLocale() {
        val resolved = resolve(defaults, "en-US")
        // For en-US the defaults give a 12-hour clock and Sunday first, which matches the US entry
        // under 0 in the regional week data.
        assertEquals(listOf("en", "en-US", true, 0), listOf(resolved.language, resolved.locale, resolved.twelve, resolved.firstDay))
        // The instant is shown in the Paris zone rather than UTC, so 12:30 UTC comes out an hour
        // later, as 1:30 PM.
        assertEquals("Mar 1, 2026 · 1:30 PM", CalendarPresentationPolicy.instant("2026-03-01T12:30:00Z", "Europe/Paris", resolved))
        // With Sunday first, a Wednesday's week starts on the Sunday three days earlier.
        assertEquals("2026-12-13", CalendarPresentationPolicy.weekStart("2026-12-16", resolved.firstDay))
        assertEquals("Rain showers", CalendarPresentationPolicy.weatherCondition(81))
        // 25 × 9/5 + 32 = 77; the delta only absorbs floating-point error.
        assertEquals(77.0, CalendarPresentationPolicy.temperature(25.0, "fahrenheit"), 1e-9)
    }

    @Test
    fun resolveFollowsItsPrecedenceForTheFirstWeekday() {
        // An explicit weekStart preference wins over the locale's own first day.
        assertEquals(1, firstDay("en-US", weekStart = "monday"))
        assertEquals(0, firstDay("de-DE", weekStart = "sunday"))
        // The -u-fw- keyword in the tag names the first day outright.
        assertEquals(3, firstDay("en-US-u-fw-wed"))
        // The ISO 8601 calendar keyword gives Monday even for a US tag.
        assertEquals(1, firstDay("en-US-u-ca-iso8601"))
        // The -u-rg- region override wins over the tag's GB territory, so the US week applies.
        assertEquals(0, firstDay("en-GB-u-rg-uszzzz"))
        assertEquals(6, firstDay("en-AE"))
        // A territory without an entry in the week data falls back to Monday.
        assertEquals(1, firstDay("de-DE"))
        // A preference too bare for a region takes the language's own.
        assertEquals("fr-FR", resolve(defaults.copy(locale = "fr"), "en-GB").locale)
        // A 24h timeFormat overrides the locale's 12-hour default.
        assertEquals(false, resolve(defaults.copy(timeFormat = "24h"), "en-US").twelve)
    }

    @Test
    fun numberRoundsHalfAwayFromZeroWithTheLanguagesSeparators() {
        assertEquals("1,234,567.89", number(1234567.891, "en-US", 2))
        // 2.675 is stored as a double slightly below 2.675, yet 2.68 is expected, so rounding
        // follows the decimal digits rather than the binary value.
        assertEquals("2.68", number(2.675, "en", 2))
        assertEquals("-3", number(-2.5, "en"))
        // A value that rounds to zero shows no minus sign.
        assertEquals("0.00", number(-0.004, "en", 2))
        assertEquals("1.234,5", number(1234.5, "de-DE", 1))
        // French groups with a narrow no-break space and uses a comma for decimals.
        assertEquals("1\u202f234,5", number(1234.5, "fr", 1))
        assertEquals("—", number(Double.NaN, "en"))
    }

    @Test
    fun clockShowsTwelveOrTwentyFourHours() {
        assertEquals("12:05 AM", clock(0, 5, true))
        assertEquals("1:07 PM", clock(13, 7, true))
        // The language argument changes the style, putting the day-period marker before the time.
        assertEquals("下午3:00", clock(15, 0, true, "zh-CN"))
        // The 24-hour style pads the hour to two digits.
        assertEquals("09:03", clock(9, 3, false))
    }

    @Test
    fun deviceSettingsIssueNamesTheFirstBadField() {
        val valid = DeviceConfiguration(name = "Kitchen", sleepEnabled = true)
        assertNull(CalendarPresentationPolicy.deviceSettingsIssue(valid))
        // A name of only spaces counts as missing.
        assertEquals("name", CalendarPresentationPolicy.deviceSettingsIssue(valid.copy(name = "  "))?.first)
        // The sleep times must have a two-digit hour.
        assertEquals("sleepStart", CalendarPresentationPolicy.deviceSettingsIssue(valid.copy(sleepStart = "7:00"))?.first)
        // An end equal to the start is refused.
        assertEquals("sleepEnd", CalendarPresentationPolicy.deviceSettingsIssue(valid.copy(sleepEnd = "22:00"))?.first)
        // The wire form of this value holds only name and sleepEnabled, without the sleep times.
        assertEquals("{\"name\":\"Kitchen\",\"sleepEnabled\":true}", CalendarPresentationPolicy.deviceWire(valid).toString())
    }

    @Test
    fun editKeepsConflictsAndRefusesWhileSending() {
        val household = Household("family-1", "owner", presentation = HouseholdPresentation(4, defaults))
        val values = defaults.copy(timeFormat = "24h")
        // A queued edit becomes a pending draft that expects the household's presentation version,
        // 4 here.
        val queued = CalendarPresentationPolicy.edit(CalendarReplica(CalendarSnapshot(household)), values, queue = true)
        assertEquals(listOf(4L, "pending"), queued.presentationDraft!!.let { listOf(it.expectedVersion, it.status) })
        val conflict = queued.copy(presentationDraft = queued.presentationDraft!!.copy(status = "conflict", errorCode = "stale"))
        // A second edit while in conflict keeps the draft's request id, status and error code, so
        // the conflict is not hidden by the new values.
        val again = CalendarPresentationPolicy.edit(conflict, values)
        assertEquals(listOf(queued.presentationDraft!!.requestId, "conflict", "stale"), again.presentationDraft!!.let { listOf(it.requestId, it.status, it.errorCode) })
        val sending = queued.copy(presentationDraft = queued.presentationDraft!!.copy(status = "sending"))
        // An edit is refused while its draft is being sent.
        assertThrows(IllegalArgumentException::class.java) { CalendarPresentationPolicy.edit(sending, values) }
        // With no snapshot, a change of place expects version 1, the same as the default
        // settingsVersion.
        assertEquals(1L, CalendarPresentationPolicy.editPlace(CalendarReplica(), null).weatherPlaceDraft!!.expectedVersion)
    }

    @Test
    fun usableWeatherNeedsTheHouseholdsPlaceAndAnUnexpiredForecast() {
        val place = WeatherPlace("Lyon", 45.76, 4.84)
        val now = Instant.parse("2026-12-16T12:00:00Z").toEpochMilli()
        val forecast = WeatherForecast(place, WeatherConditions(3, 7.5), "2026-12-16T13:00:00Z")
        val state = CalendarReplica(CalendarSnapshot(Household("family-1", "owner", weatherPlace = place)), forecast)
        // The forecast is still valid for an hour and is for the household's place, so the same
        // object is returned.
        assertSame(forecast, CalendarPresentationPolicy.usableWeather(state, now))
        assertNull(CalendarPresentationPolicy.usableWeather(state.copy(weather = forecast.copy(validUntil = "2026-12-16T11:59:59Z")), now))
        // An unreadable validUntil gives null rather than an exception.
        assertNull(CalendarPresentationPolicy.usableWeather(state.copy(weather = forecast.copy(validUntil = "soon")), now))
        // A place that differs only in name counts as a different place.
        assertNull(CalendarPresentationPolicy.usableWeather(state.copy(weather = forecast.copy(place = place.copy(name = "Paris"))), now))
    }
}
