// Stand-in for WorkManager's ConstraintTrackingWorker: startWork() runs its body, TaskRunner's kind 22, on the
// background executor, and told of unmet constraints it sets c.
package androidx.work.impl.workers

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import app.tasks.TaskRunner
import common.ConstraintsTracker
import futures.SettableFuture

/**
 * Unlike WorkManager's own worker, stopping this one does not stop the delegate held in e.
 */
class ConstraintTrackingWorker(context: Context, params: WorkerParameters) : ListenableWorker(context, params), ConstraintsTracker.Callback {
    @JvmField val b = Any()
    @JvmField @Volatile var c = false
    @JvmField val d = SettableFuture()
    @JvmField var e: ListenableWorker? = null

    override fun startWork(): SettableFuture {
        backgroundExecutor.execute(TaskRunner(22, this))
        return d
    }

    override fun onConstraintsNotMet(ids: List<String>) { synchronized(b) { c = true } }
}
