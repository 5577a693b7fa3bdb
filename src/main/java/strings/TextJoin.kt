/*
 * Concatenates the arguments' string forms with no separator, null as "null".
 */
package strings

object TextJoin {
    @JvmStatic fun join(vararg parts: Any?) = parts.joinToString("")
}
