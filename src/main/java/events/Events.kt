/*
 * NetworkMonitor maps the active connection to a type number used by ConstraintsTracker and, per
 * the tests, by the kind-21 NetworkChangeHandler; ForwardingTask, when run, sets either the
 * future's value or a new i on a ConstraintTrackingWorker.
 */
package events

import android.content.Context
import android.net.ConnectivityManager
import androidx.work.impl.workers.ConstraintTrackingWorker
import bandwidth.BandwidthListener
import futures.SettableFuture
import java.lang.ref.WeakReference

/** Target of kind 21. */
class NetworkChangeHandler(@JvmField val listenerRef: WeakReference<BandwidthListener>, @JvmField val monitor: NetworkMonitor)

class NetworkMonitor(private val context: Context) {
    /** 1 offline, 2 Wi-Fi, 6 mobile, 7 Ethernet, 8 any other. */
    fun getNetworkType(): Int {
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // Both no active network and one not yet connected count as offline.
        if (info == null || !info.isConnected) return 1
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> 2
            ConnectivityManager.TYPE_MOBILE -> 6
            ConnectivityManager.TYPE_ETHERNET -> 7
            else -> 8
        }
    }
}

/** Forwards a delegate's [future] to [target], chosen by [kind]. */
class ForwardingTask(@JvmField val target: Any, @JvmField val kind: Int, @JvmField val future: SettableFuture) : Runnable {
    override fun run() {
        when (kind) {
            3 -> {
                val worker = target as ConstraintTrackingWorker
                // When c is true a new i is set in place of the future's value.
                synchronized(worker.b) { worker.d.set(if (worker.c) androidx.work.i() else future.value) }
            }
        }
    }
}
