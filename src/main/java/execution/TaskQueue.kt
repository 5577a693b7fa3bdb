/*
 * A Handler whose enqueue() posts a task to run later on its looper's thread.
 */
package execution

import android.os.Handler
import android.os.Looper

class TaskQueue(looper: Looper) : Handler(looper) {
    fun enqueue(task: Runnable) { post(task) }
}
