/*
 * Display text with numbered placeholders. No translations exist in this code, so the text itself
 * is shown.
 */
package app.lorsaza.calendar.core

/** Fills {0}, {1}... with args in order. */
fun calendarText(text: String, args: List<Any?> = emptyList()): String =
    args.foldIndexed(text) { index, filled, arg -> filled.replace("{$index}", arg.toString()) }
