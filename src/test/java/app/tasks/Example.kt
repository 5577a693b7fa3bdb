/*
 * Runs kinds 0, 1 and 18 as a caller would and prints each outcome; it asserts nothing beyond not
 * throwing.
 */
package app.tasks

import jobs.JobRunner
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import queue.QueuedJob

/** Builds a few targets and runs their TaskRunners as a caller would. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test fun run() {
        TaskRunner(0, DeferredAction { println("kind 0 performed the action") }).run()
        val tracker = RequestTracker().apply { pendingRequests = 3 }
        TaskRunner(1, tracker).run()
        println("kind 1 left ${tracker.pendingRequests} pending requests")
        // Two jobs queue up; kind 18 runs them in order, as TaskRunnerTest checks.
        val runner = JobRunner().apply { (1..2).forEach { n -> pendingJobs += QueuedJob { println("kind 18 ran job $n") } } }
        TaskRunner(18, runner).run()
    }
}
