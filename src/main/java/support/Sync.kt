/*
 * SyncTask holds a FirebaseMessaging and reports a result from execute(); SyncKey wraps one.
 */
package support

import com.google.firebase.messaging.FirebaseMessaging

/** The key of a map entry that kind 5 runs. */
class SyncKey(@JvmField val task: SyncTask)

abstract class SyncTask(@JvmField val messaging: FirebaseMessaging) {
    abstract fun execute(): Boolean
}
