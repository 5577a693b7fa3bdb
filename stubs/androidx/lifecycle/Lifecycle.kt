// Stand-in for androidx.lifecycle, served only as an Android archive: the process's lifecycle counts and flags,
// and a registry that logs each event it is given.
package androidx.lifecycle

import android.util.Log

enum class l_2 { ON_PAUSE, ON_STOP }

class LifecycleRegistry {
    fun e(event: l_2) { Log.i("LifecycleRegistry", event.name) }
}

class ProcessLifecycleOwner {
    @JvmField var a = 0
    @JvmField var b = 0
    @JvmField var c = true
    @JvmField var d = true
    @JvmField val f = LifecycleRegistry()
}
