// Stand-in for androidx.work (WorkManager), served only as an Android archive: worker parameters, a factory that
// builds a worker class by name, the work logger (m_2) and the failure (h_2) and retry (i) results.
package androidx.work

import android.content.Context
import android.util.Log
import futures.SettableFuture
import java.util.UUID
import java.util.concurrent.Executor

class Data(@JvmField val a: Map<String, Any?>)

class WorkerParameters(
    @JvmField val id: UUID, @JvmField val inputData: Data,
    @JvmField val backgroundExecutor: Executor, @JvmField val workerFactory: WorkerFactory
)

abstract class ListenableWorker(@JvmField val applicationContext: Context, @JvmField val a: WorkerParameters) {
    @JvmField val id = a.id
    @JvmField val inputData = a.inputData
    @JvmField val backgroundExecutor = a.backgroundExecutor
    @JvmField val workerFactory = a.workerFactory

    /**
     * Returns this program's SettableFuture; androidx's startWork returns a ListenableFuture of a
     * Result.
     */
    abstract fun startWork(): SettableFuture
}

/**
 * Open and without createWorker, unlike androidx's abstract WorkerFactory.
 */
open class WorkerFactory {
    /** Builds [className] through its (Context, WorkerParameters) constructor; null when it can't. */
    open fun a(context: Context, className: String, params: WorkerParameters): ListenableWorker? = try {
        Class.forName(className).getConstructor(Context::class.java, WorkerParameters::class.java)
            .newInstance(context, params) as ListenableWorker
    } catch (e: Exception) {
        null
    }
}

class m_2 {
    @JvmField var a = Log.INFO

    fun a(tag: String, message: String) { if (a <= Log.DEBUG) Log.d(tag, message) }
    fun b(tag: String, message: String) { if (a <= Log.ERROR) Log.e(tag, message) }

    companion object {
        private val shared = m_2()
        @JvmStatic fun d() = shared
    }
}

class h_2

class i
