/*
 * Turns household presentation preferences into concrete display choices and formats values with
 * them. resolve works out a language, a locale tag, a 12-hour flag and a first weekday (0 is
 * Sunday). number, civilDate, instant and clock then take that locale or Resolved to build display
 * text. edit and editPlace record preference or weather-city drafts on a CalendarReplica, and
 * usableWeather decides whether a cached forecast can be shown.
 */
package app.lorsaza.calendar.core

import java.time.Instant
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import java.util.UUID
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.sign
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

object CalendarPresentationPolicy {
    data class Resolved(val values: PresentationValues, val language: String, val locale: String, val twelve: Boolean, val firstDay: Int)

    val languages: List<String> = listOf("en", "fr", "de", "es", "it", "zh-CN")
    val widgets: List<String> = listOf("agenda", "tasks", "lists", "meals", "rewards", "weather", "photos")
    /**
     * Because encodeDefaults is false, properties left at their default values are omitted from
     * the wire object.
     */
    private val deviceWireJSON = Json { encodeDefaults = false }

    val defaults = PresentationValues(
        "system",
        "locale",
        "12h",
        "celsius",
        "metric",
        "standard",
        widgets,
    )

    // Unicode "fw" keyword values, indexed so that Sunday is 0.
    private val weekdayCodes: List<String> = listOf("sun", "mon", "tue", "wed", "thu", "fri", "sat")

    fun deviceWire(configuration: DeviceConfiguration): JsonObject =
        deviceWireJSON.encodeToJsonElement(DeviceConfiguration.serializer(), configuration).jsonObject

    fun timeFormat(value: String): String = if (value == "24h") "24h" else "12h"

    /**
     * Only the first subtag counts, lowercased: "pt_BR" falls back to "en", "zh-Hant-TW" becomes
     * "zh-CN" and "FR-ca" becomes "fr".
     */
    fun language(value: String): String {
        val base = value.replace('_', '-').lowercase().substringBefore('-')
        return when (base) {
            "zh" -> "zh-CN"
            in languages -> base
            else -> "en"
        }
    }

    /**
     * A malformed tag gives null instead of an exception, so resolve can fall through to the next
     * candidate.
     */
    private fun parseLocale(value: String): Locale? = runCatching { Locale.Builder().setLanguageTag(value.replace('_', '-')).build() }.getOrNull()

    fun resolve(values: PresentationValues = defaults, system: String = Locale.getDefault().toLanguageTag(), household: String = "en"): Resolved {
        val resolvedLocale = when (values.locale) { "system" -> system; "household" -> household; else -> values.locale }
        val language = language(resolvedLocale)
        // Compared against Locale.language, which holds only the language subtag, so "zh-CN" must
        // be reduced to "zh".
        val languageTag = if (language == "zh-CN") "zh" else language
        val regionalFallback = mapOf("en" to "US", "fr" to "FR", "de" to "DE", "es" to "ES", "it" to "IT", "zh-CN" to "CN").getValue(language)
        // A candidate is kept only if it has the same language and more than the bare language
        // tag. For example, with preference "fr" and system "en-GB", "fr" is too bare and "en-GB"
        // is the wrong language, so the result is fr-FR.
        val locale = listOf(parseLocale(resolvedLocale), parseLocale(system)).firstOrNull { it != null && it.language == languageTag && it.toLanguageTag() != languageTag } ?: Locale.forLanguageTag("$languageTag-$regionalFallback")
        // Reads the "rg" region override, such as "gbzzzz" becoming "GB". The value must be two
        // letters or three digits followed by "zzzz".
        val region = Regex("^([a-z]{2}|[0-9]{3})zzzz$").matchEntire(locale.getUnicodeLocaleType("rg").orEmpty())?.groupValues?.get(1)?.uppercase()
        // Precedence is the rg region, then the locale country, then TW for Traditional script,
        // then the per-language fallback.
        val territory = region ?: locale.country.ifEmpty { if (locale.script == "Hant") "TW" else regionalFallback }
        val twelve = timeFormat(values.timeFormat) == "12h"
        // An unrecognised fw code maps to index -1 and is dropped.
        val unicodeFirstDay = locale.getUnicodeLocaleType("fw")?.let { weekdayCodes.indexOf(it) }?.takeIf { it >= 0 }
        val iso = region == null && locale.getUnicodeLocaleType("ca") == "iso8601"
        // Order is the explicit preference, then fw, then the iso8601 calendar, then the first
        // firstDays entry listing the territory, and finally Monday.
        val firstDay = when (values.weekStart) { "sunday" -> 0; "monday" -> 1; else -> unicodeFirstDay ?: if (iso) 1 else CalendarRegionalFormats.firstDays.entries.firstOrNull { territory in it.value }?.key ?: 1 }
        // Any stored timeFormat other than "24h" is normalised to "12h".
        return Resolved(values.copy(timeFormat = timeFormat(values.timeFormat)), language, locale.toLanguageTag(), twelve, firstDay)
    }

    fun number(value: Double, locale: String, decimals: Int = 0): String {
        if (!value.isFinite()) return "—"
        val precision = decimals.coerceIn(0, 3)
        val scale = 10.0.pow(precision)
        // Rounds half away from zero, and the tiny epsilon absorbs binary error. With 2 decimals,
        // 2.675 scales to 267.4999…, and adding 0.5 and floor gives 268, so the result is 2.68.
        val rounded = sign(value) * floor(abs(value) * scale + 0.5 + 0.000000001) / scale
        // Digits are produced from the absolute value in Locale.ROOT so that the split on '.' is
        // reliable.
        val fixed = String.format(Locale.ROOT, "%." + precision + "f", abs(rounded))
        val parts = fixed.split('.')
        val language = language(locale)
        val grouping = when (language) { "fr" -> "\u202f"; "de", "es", "it" -> "."; else -> "," }
        val decimal = if (language in listOf("fr", "de", "es", "it")) "," else "."
        // Inserts the separator before every run of three digits that reaches the end, so
        // "1234567" becomes "1,234,567".
        val integer = parts[0].replace(Regex("\\B(?=(\\d{3})+(?!\\d))"), grouping)
        // The sign comes from the rounded value, so -0.004 at 2 decimals becomes -0.0, fails the <
        // 0 test and prints "0.00".
        return (if (rounded < 0) "-" else "") + integer + if (precision > 0) "$decimal${parts[1]}" else ""
    }

    fun civilDate(value: String, locale: String): String = runCatching {
        val language = language(locale)
        // German uses a fixed pattern and other languages use the MEDIUM localized style; any
        // parse or format failure returns the input unchanged.
        val format = if (language == "de") DateTimeFormatter.ofPattern("d. MMM uuuu") else DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
        LocalDate.parse(value).format(format.withLocale(Locale.forLanguageTag(locale)))
    }.getOrDefault(value)

    fun instant(value: String, zone: String, presentation: Resolved): String = runCatching {
        // The instant is shifted into the given zone before being split into date and clock parts;
        // any failure yields the dash.
        val local = CalendarZones.local(Instant.parse(value), zone)
        "${civilDate(local.toLocalDate().toString(), presentation.locale)} · ${clock(local.hour, local.minute, presentation.twelve, presentation.locale)}"
    }.getOrDefault("—")

    /**
     * Returns the field key and message of the first problem found, or null when the configuration
     * is acceptable.
     */
    fun deviceSettingsIssue(config: DeviceConfiguration): Pair<String, String>? {
        if (config.name.trim().length !in 1..80) return "name" to "Use 1 to 80 characters for the display name."
        listOf("sleepStart" to config.sleepStart, "sleepEnd" to config.sleepEnd).forEach { (field, value) ->
            if (value.length != 5 || !Regex("^(?:[01][0-9]|2[0-3]):[0-5][0-9]$").matches(value)) return field to "Use HH:mm for rest and wake times."
        }
        if (config.sleepEnabled && config.sleepStart == config.sleepEnd) return "sleepEnd" to "Choose different sleep and wake times."
        return null
    }

    /**
     * DayOfWeek runs from Monday=1 to Sunday=7, and % 7 makes Sunday 0 to match firstDay. A
     * Wednesday goes back 2 days with firstDay 1, or 3 days with firstDay 0.
     */
    fun weekStart(date: String, firstDay: Int): String { val value = LocalDate.parse(date); val dayOfWeek = value.dayOfWeek.value % 7; return value.minusDays(((dayOfWeek - firstDay + 7) % 7).toLong()).toString() }
    /**
     * Units other than the named ones pass the value through unchanged.
     */
    fun temperature(c: Double, unit: String): Double = when (unit) { "fahrenheit" -> c * 9 / 5 + 32; else -> c }
    fun wind(kmh: Double, unit: String): Double = when (unit) { "imperial" -> kmh / 1.609344; else -> kmh }
    fun rain(mm: Double, unit: String): Double = when (unit) { "imperial" -> mm / 25.4; else -> mm }

    fun clock(hour: Int, minute: Int, twelve: Boolean, language: String = "en"): String {
        // In 12-hour mode hour 0 shows 12 and 13 shows 1; in 24-hour mode the hour is zero-padded.
        val time = "${if (twelve) ((hour % 12).let { if (it == 0) 12 else it }) else hour.toString().padStart(2, '0')}:${minute.toString().padStart(2, '0')}"
        return if (!twelve) time else if (language(language) == "zh-CN") "${if (hour < 12) "上午" else "下午"}$time" else time + if (hour < 12) " AM" else " PM"
    }

    /**
     * Codes not listed fall back to a generic label.
     */
    fun weatherCondition(code: Long): String = when (code) {
        0L -> "Clear sky"
        1L, 2L, 3L -> "Cloudy"
        45L, 48L -> "Fog"
        51L, 53L, 55L, 56L, 57L -> "Drizzle"
        61L, 63L, 65L, 66L, 67L -> "Rain"
        80L, 81L, 82L -> "Rain showers"
        71L, 73L, 75L, 77L -> "Snow"
        85L, 86L -> "Snow showers"
        95L, 96L, 99L -> "Thunderstorms"
        else -> "Weather conditions"
    }

    fun edit(state: CalendarReplica, values: PresentationValues, queue: Boolean = false): CalendarReplica {
        if (state.presentationDraft?.status == "sending") throw IllegalArgumentException("Wait for saved preferences to be confirmed before editing.")
        val draft = state.presentationDraft
        // The requestId is reused only when the values are unchanged. expectedVersion keeps the
        // first draft's version, else the snapshot's presentation version, else 0. A conflict
        // status and its errorCode survive later edits; otherwise queue picks "pending" or
        // "editing".
        return state.copy(presentationDraft = PresentationDraft(if (draft != null && draft.values == values) draft.requestId else UUID.randomUUID().toString(), draft?.expectedVersion ?: state.snapshot?.household?.presentation?.version ?: 0, values, if (draft?.status == "conflict") "conflict" else if (queue) "pending" else "editing", if (draft?.status == "conflict") draft.errorCode else null))
    }

    fun editPlace(state: CalendarReplica, place: WeatherPlace?, queue: Boolean = false): CalendarReplica {
        if (state.weatherPlaceDraft?.status == "sending") throw IllegalArgumentException("Wait for the weather city to be confirmed before editing.")
        val draft = state.weatherPlaceDraft
        // Mirrors edit for the weather city, but the version falls back to settingsVersion and
        // then 1.
        return state.copy(weatherPlaceDraft = WeatherPlaceDraft(if (draft != null && draft.place == place) draft.requestId else UUID.randomUUID().toString(), draft?.expectedVersion ?: state.snapshot?.household?.settingsVersion ?: 1, place, if (draft?.status == "conflict") "conflict" else if (queue) "pending" else "editing", if (draft?.status == "conflict") draft.errorCode else null))
    }

    /**
     * The forecast is used only if it matches the household's current place, has current
     * conditions, and has a validUntil that parses and is later than now; an unparseable time
     * counts as expired.
     */
    fun usableWeather(state: CalendarReplica, now: Long = System.currentTimeMillis()): WeatherForecast? = state.weather?.takeIf { it.place == state.snapshot?.household?.weatherPlace && it.current != null && runCatching { Instant.parse(it.validUntil).toEpochMilli() > now }.getOrDefault(false) }
}
