/*
 * Regional calendar data from CLDR's week data.
 */
package app.lorsaza.calendar.core

object CalendarRegionalFormats {
    /**
     * First weekday (0 is Sunday) to the ISO 3166 territories that start the week on it. Monday,
     * the default, has no entry.
     */
    val firstDays: Map<Int, Set<String>> = mapOf(
        0 to "AG AS AU BD BR BS BT BW BZ CA CN CO DM DO ET GT GU HK HN ID IL IN JM JP KE KH KR LA MH MM MO MT MX MZ NI NP PA PE PH PK PR PT PY SA SG SV TH TT TW UM US VE VI WS YE ZA ZW".split(" ").toSet(),
        5 to setOf("MV"),
        6 to "AE AF BH DJ DZ EG IQ IR JO KW LY OM QA SD SY".split(" ").toSet(),
    )
}
