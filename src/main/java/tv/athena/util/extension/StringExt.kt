/*
 * When args are given, String.format parses the text, so a stray '%' throws an
 * IllegalFormatException to the caller.
 */
package tv.athena.util.extension

/**
 * Formats with the given args; with none, the string is returned as it is, so a message holding
 * a literal '%' needs no escaping.
 */
fun String.formatCompat(vararg args: Any?): String {
    return if (args.isEmpty()) this else String.format(this, *args)
}
