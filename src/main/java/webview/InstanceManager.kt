/*
 * InstanceManager holds each instance both strongly and weakly under its id; remove() drops only
 * the strong hold, so the collector may queue the weak reference. Per the tests, the release task
 * then sends queued ids over the api's messenger, forgets them in all three maps and posts itself
 * again while stopped is false; RemovalReply logs a null answer.
 */
package webview

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.tasks.TaskRunner
import messages.Codec
import messages.Messenger
import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

/**
 * Reference keeps identity equality, so weakReferencesToIds matches only the very reference object
 * the queue hands back.
 */
class TrackedReference(instance: Any, queue: ReferenceQueue<Any>) : WeakReference<Any>(instance, queue)

/** Tracks instances by id; its release task (kind 4) reports the ids of collected ones every [releaseInterval] ms. */
class InstanceManager(@JvmField val finalizationListener: FinalizationListener) {
    class FinalizationListener(@JvmField val api: InstanceManagerApi)

    @JvmField val referenceQueue = ReferenceQueue<Any>()
    @JvmField val weakReferencesToIds = HashMap<TrackedReference, Long>()
    @JvmField val strongInstances = HashMap<Long, Any>()
    @JvmField val weakInstances = HashMap<Long, TrackedReference>()
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField val releaseTask = TaskRunner(4, this)
    @JvmField val releaseInterval = 3000L
    @JvmField var stopped = false

    init { handler.postDelayed(releaseTask, releaseInterval) }

    fun addInstance(instance: Any, id: Long) {
        val reference = TrackedReference(instance, referenceQueue)
        // Reusing an id replaces its map entries but leaves the old reference in
        // weakReferencesToIds.
        weakReferencesToIds[reference] = id
        strongInstances[id] = instance
        weakInstances[id] = reference
    }

    /** Drops only the strong reference, so that the instance can be collected. */
    fun remove(id: Long) { strongInstances.remove(id) }
}

class InstanceManagerApi(@JvmField val messenger: Messenger) {
    companion object { @JvmField val codec = lazy { Codec() } }
}

class RemovalReply(@JvmField val id: Long) {
    fun handle(reply: Any?) {
        if (reply == null) Log.e("RemovalReply", "No answer on the channel to removing instance $id")
    }
}
