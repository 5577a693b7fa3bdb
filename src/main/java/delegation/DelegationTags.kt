/*
 * A compile-time constant, inlined into each Kotlin use site.
 */
package delegation

object DelegationTags { const val TAG = "ConstraintTrackingWorker" }
