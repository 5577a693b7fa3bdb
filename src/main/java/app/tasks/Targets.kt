/*
 * Targets handed to TaskRunner: kind 0 performs a given action, kind 1 holds a request count, and
 * kind 2 passes each vsync frame time to a listener.
 */
package app.tasks

import android.view.Choreographer

/** Target of kind 0: runs the action that the caller hands in. */
class DeferredAction(@JvmField val action: Action) {
    fun interface Action { fun perform() }
}

/** Target of kind 1. */
class RequestTracker { @JvmField var pendingRequests = 0 }

/** Target of kind 2: hands each frame's time to [listener]. */
class VsyncListener(@JvmField val choreographer: Choreographer, @JvmField val listener: (Long) -> Unit) : Choreographer.VsyncCallback {
    override fun onVsync(data: Choreographer.FrameData) = listener(data.frameTimeNanos)
}
