// Stand-in for the runtime and process modules of androidx.lifecycle, served only as Android archives: the process's lifecycle
// counts and flags, and a registry that logs each event (lifecycle-common's Lifecycle.Event) it is given.
package androidx.lifecycle

import android.util.Log

class LifecycleRegistry {
    /**
     * Only logs; androidx's registry moves state and notifies observers.
     */
    fun e(event: Lifecycle.Event) { Log.i("LifecycleRegistry", event.name) }
}

class ProcessLifecycleOwner {
    @JvmField var a = 0
    @JvmField var b = 0
    @JvmField var c = true
    @JvmField var d = true
    @JvmField val f = LifecycleRegistry()
}
