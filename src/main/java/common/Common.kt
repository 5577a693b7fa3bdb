/*
 * CallbackDispatcher routes a reply to its target by kind; ConstraintsTracker judges the last work
 * specs handed to replace() against the current network type.
 */
package common

import control.ControlSession
import core.MessageCarrier
import webview.RemovalReply
import workmanager.Trackers
import workmanager.WorkSpec

/** Hands a reply on to [target], chosen by [kind]; run() hands no result. */
class CallbackDispatcher(@JvmField val kind: Int, @JvmField val target: Any) : Runnable, MessageCarrier.Reply {
    override fun run() = reply(null)

    override fun reply(result: Any?) {
        // Kind 15 ignores the result and runs the listener directly on the calling thread, not
        // through the session's handler; other kinds do nothing.
        when (kind) {
            15 -> (target as ControlSession).listener.run()
            17 -> (target as RemovalReply).handle(result)
        }
    }
}

/** Checks the constraints of work specs: one that requires a network is met unless the network type is 1 (offline). */
class ConstraintsTracker(private val trackers: Trackers, private val callback: Callback?) {
    fun interface Callback { fun onConstraintsNotMet(ids: List<String>) }

    private var specs = listOf<WorkSpec>()

    private fun isMet(spec: WorkSpec) = !spec.requiresNetwork || trackers.network.getNetworkType() != 1

    fun replace(specs: Iterable<*>) {
        // A non-WorkSpec element throws ClassCastException before the assignment, so the old list
        // stays.
        this.specs = specs.map { it as WorkSpec }
        val unmet = this.specs.filterNot(::isMet).map { it.id }
        if (unmet.isNotEmpty()) callback?.onConstraintsNotMet(unmet)
    }

    /**
     * An id with no spec gives true, since all() on an empty list is true.
     */
    fun areAllConstraintsMet(id: String) = specs.filter { it.id == id }.all(::isMet)
}
