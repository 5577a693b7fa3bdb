/*
 * Controller posts at most one kind-12 refresh; per the tests, that run clears scheduled before
 * update, so update may request another.
 */
package refresh

import android.os.Handler
import app.tasks.TaskRunner

class RefreshRequest(@JvmField val controller: Controller) {
    abstract class Controller(@JvmField val handler: Handler) {
        @JvmField var scheduled = false

        abstract fun update()

        /** Posts one refresh (kind 12) at a time. */
        fun requestRefresh() {
            if (!scheduled) {
                scheduled = true
                handler.post(TaskRunner(12, RefreshRequest(this)))
            }
        }
    }
}
