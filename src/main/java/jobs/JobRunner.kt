/*
 * A plain job queue that kind 18 drains, per the tests.
 */
package jobs

import queue.QueuedJob

/** Target of kind 18: jobs waiting to run, and the one running now. */
class JobRunner {
    @JvmField val pendingJobs = ArrayList<QueuedJob>()
    @JvmField var activeJob: QueuedJob? = null
}
