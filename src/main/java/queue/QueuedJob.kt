/*
 * One runnable wrapped as an entry in a JobRunner's queue.
 */
package queue

class QueuedJob(@JvmField val runnable: Runnable)
