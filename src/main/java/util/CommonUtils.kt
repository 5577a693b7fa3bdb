/*
 * normalize uses Locale.US so case mapping doesn't vary with the device locale.
 */
package util

import java.util.Locale

object CommonUtils {
    @JvmStatic fun <T> singletonListOf(item: T): List<T> = listOf(item)
    @JvmStatic fun normalize(text: String): String = text.uppercase(Locale.US)
}
