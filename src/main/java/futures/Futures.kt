/*
 * A small settable future: the first non-null value wins, and listeners added before it are queued
 * and run on their executors once it arrives, later ones at once.
 */
package futures

import java.util.concurrent.Executor

class CancellationMarker

/** Holds the first value set, and runs its listeners once there is one. */
class SettableFuture {
    @Volatile @JvmField var value: Any? = null
    private val listeners = ArrayList<Pair<Runnable, Executor>>()

    fun set(result: Any?): Boolean {
        val ready: List<Pair<Runnable, Executor>>
        synchronized(this) {
            // set(null) returns true and runs the listeners but leaves value null, so a later set
            // still succeeds.
            if (value != null) return false
            value = result
            ready = listeners.toList()
            listeners.clear()
        }
        ready.forEach { (listener, executor) -> executor.execute(listener) }
        return true
    }

    fun cancel() = set(CancellationMarker())

    fun addListener(listener: Runnable, executor: Executor) {
        synchronized(this) {
            if (value == null) {
                listeners.add(listener to executor)
                return
            }
        }
        executor.execute(listener)
    }
}
