// Stand-in for the Sentry SDK, an error-reporting service that is not here: f logs its call.
package io.sentry

import android.util.Log
import java.io.File

object Sentry {
    @JvmStatic fun f(file: File) { Log.i("Sentry", "f $file") }
}
