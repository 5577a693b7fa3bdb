// Stand-in for a Sentry SDK helper: N cuts a label to the 127 characters that Trace.beginSection accepts.
package io.sentry.config

object a_2 {
    @JvmStatic fun N(label: String) = label.take(127)
}
