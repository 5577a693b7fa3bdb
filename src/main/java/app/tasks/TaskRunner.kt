/*
 * Dispatches one Runnable to one of many unrelated actions, picking the branch from the integer
 * kind and casting the stored target to the type that branch expects. A caller builds it with a
 * kind and a target and hands it to an executor or handler. run() then performs a single step,
 * such as decrementing a counter, draining a reference queue, loading emoji font metadata, moving
 * process lifecycle state, resetting a bandwidth meter or starting a delegated worker. Instances
 * keep no state beyond kind and target, so a kind paired with the wrong target type fails with a
 * ClassCastException only when run() executes.
 */
package app.tasks

import android.content.Context
import android.graphics.Typeface
import android.os.SystemClock
import android.os.Trace
import android.provider.FontsContract
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.impl.workers.ConstraintTrackingWorker
import barcode.BarcodeViewActions
import com.my.tracker.campaign.CampaignService
import com.my.tracker.obfuscated.n2_2
import com.my.tracker.obfuscated.w0_2
import com.yandex.mapkit.offline_cache.internal.BackgroundDownloadInitializer
import com.yandex.mapkit.offline_cache.internal.BackgroundDownloadJob
import common.CallbackDispatcher
import common.ConstraintsTracker
import control.ControlSession
import core.MessageCarrier
import delegation.DelegationTags
import events.ForwardingTask
import events.NetworkChangeHandler
import execution.TaskQueue
import files.BufferUtils
import futures.CancellationMarker
import io.appmetrica.analytics.impl.m2_2
import io.appmetrica.analytics.impl.s1
import io.sentry.Sentry
import jobs.JobRunner
import markers.EntryTag
import platform.EventReceiver
import platform.MetadataReader
import refresh.RefreshRequest
import registration.ReceiverRegistration
import scanning.ScannerHolder
import strings.TextJoin
import support.SyncKey
import typefaces.TypefaceFactory
import util.CommonUtils
import webview.InstanceManager
import webview.InstanceManagerApi
import webview.RemovalReply
import webview.TrackedReference
import workmanager.WorkManagerImpl
import java.io.File
import java.util.Locale

/** Runs one of several actions on [target], chosen by [kind]. */
class TaskRunner(@JvmField val kind: Int, @JvmField val target: Any) : Runnable {
    /**
     * Fixes kind to 5, so the entry's key must be a SyncKey; the EntryTag argument is neither
     * stored nor read.
     */
    constructor(entry: Map.Entry<*, *>, extra: EntryTag) : this(5, entry)

    /**
     * Each branch casts target on its own; kinds 0 to 28 are listed, and any other value,
     * negatives included, lands in the else branch, which needs a File target.
     */
    override fun run() {
        when (this.kind) {
            0 -> {
                ((target) as DeferredAction).action.perform()
            }
            // Marks one pending request as finished by decrementing the tracker's counter in
            // place.
            1 -> {
                ((target) as RequestTracker).pendingRequests--
            }
            2 -> {
                val holder = (target) as VsyncListener
                // The listener passes itself as the callback, so the choreographer calls back into
                // this same object on a later vsync.
                holder.choreographer.postVsyncCallback(holder)
            }
            3 -> {
                val holder = (target) as ControlSession
                // Wraps the session in kind 15 of CallbackDispatcher and queues it rather than
                // running it here, so the work runs in the queue's order.
                val callback = CallbackDispatcher(15, holder)
                (holder.handler as TaskQueue).enqueue(callback)
            }
            4 -> {
                // Drains every cleared reference and then reschedules itself; once stopped is true
                // it returns without polling or rescheduling, which ends the cycle.
                val holder = (target) as InstanceManager
                if (!holder.stopped) {
                    while (true) {
                        // poll() does not block and returns null on an empty queue, which is the
                        // only exit from this loop.
                        val reference = holder.referenceQueue.poll() as TrackedReference? ?: break
                        val id = holder.weakReferencesToIds.remove(reference)
                        // A null id means the reference was no longer tracked, so nothing is
                        // removed and no message is sent.
                        if (id != null) {
                            holder.strongInstances.remove(id)
                            holder.weakInstances.remove(id)
                            val reply = RemovalReply(id)
                            val api = holder.finalizationListener.api
                            val codec = InstanceManagerApi.codec.value
                            val messenger = api.messenger
                            // Sends the freed id over the named pigeon channel as a one-element
                            // list; the reply goes to a kind 17 CallbackDispatcher wrapping
                            // RemovalReply.
                            MessageCarrier(
                                messenger,
                                "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference",
                                codec,
                                null
                            ).send(CommonUtils.singletonListOf(id), CallbackDispatcher(17, reply))
                        }
                    }
                    // Posting releaseTask again after releaseInterval makes the drain periodic.
                    // For example, an interval of 3000 ms repeats it about every three seconds
                    // until stopped is set.
                    holder.handler.postDelayed(holder.releaseTask, holder.releaseInterval)
                    return
                }
                return
            }
            5 -> {
                // The task runs first, and k() on its messaging object is called only when
                // execute() returns true.
                val task = ((target as Map.Entry<*, *>).key as SyncKey).task
                if (task.execute()) {
                    task.messaging.k()
                }
            }
            6 -> {
                BarcodeViewActions.refresh((target as ScannerHolder).view)
            }
            7 -> {
                (target as ComponentActivity).invalidateMenu()
            }
            8 -> {
                // The stored runnable runs once and is then cleared, so a later run finds null and
                // does nothing until it is set again.
                val holder = (target) as androidx.activity.k_2
                val r = holder.b
                if (r != null) {
                    r.run()
                    holder.b = null
                    return
                }
            }
            9 -> {
                androidx.activity.l_2.a(target as androidx.activity.l_2)
            }
            10 -> {
                val holder = (target) as androidx.emoji2.text.o_2
                // Checks under the lock on d whether h is still set; when it is null, the load is
                // abandoned before any font fetch.
                synchronized(holder.d) {
                    if (holder.h == null) {
                        return
                    }
                }
                try {
                    // Only RESULT_CODE_OK continues. Any other code, FONT_UNAVAILABLE included,
                    // becomes an exception that the catch below reports through onFailed.
                    val result = holder.b()
                    val resultCode = result.resultCode
                    if (resultCode == FontsContract.Columns.RESULT_CODE_FONT_UNAVAILABLE) {
                        synchronized(holder.d) {}
                    }
                    if (resultCode != FontsContract.Columns.RESULT_CODE_OK) {
                        throw RuntimeException("fetchFonts result is not OK. (" + resultCode + ")")
                    }
                    // Trace sections nest, so each finally ends exactly its own section; this
                    // keeps begin and end balanced even when typeface creation, file mapping or
                    // metadata reading throws.
                    val metadataRepo = try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        Trace.beginSection(io.sentry.config.a_2.N("TypefaceCompat.createFromFontInfo"))
                        val typeface = try {
                            TypefaceFactory.impl.g(holder.a, arrayOf(result), Typeface.NORMAL)
                        } finally {
                            Trace.endSection()
                        }
                        // Both the mapped font file and the typeface are required; if either is
                        // null, the whole load fails.
                        val mappedByteBuffer = BufferUtils.mapFile(holder.a, result.location)
                        if (mappedByteBuffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            val metadata = MetadataReader.read(mappedByteBuffer)
                            // Pairs the typeface with the metadata read from the mapped buffer;
                            // this pair is the value of metadataRepo.
                            MessageCarrier(typeface, metadata)
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    // h is read again under the lock rather than reused from the first check; if
                    // it is null by now, the loaded result is dropped.
                    synchronized(holder.d) {
                        val callback = holder.h
                        callback?.onLoaded(metadataRepo)
                    }
                    // a() is called on both the success path and the failure path, after the
                    // callback has been notified.
                    holder.a()
                    return
                } catch (throwable: Throwable) {
                    synchronized(holder.d) {
                        val callback = holder.h
                        callback?.onFailed(throwable)
                    }
                    holder.a()
                    return
                }
            }
            11 -> {
                val holder = (target as ProcessLifecycleOwner)
                val lifecycleRegistry = holder.f
                // ON_PAUSE fires only when b is zero, which also sets c; ON_STOP then needs a to
                // be zero and c to be set. Example: with b = 0 and a = 0, PAUSE and then STOP are
                // dispatched and d becomes true. With b = 1, PAUSE is skipped and STOP fires only
                // if c was already true.
                if (holder.b == 0) {
                    holder.c = true
                    lifecycleRegistry.e(Lifecycle.Event.ON_PAUSE)
                }
                if (holder.a == 0 && holder.c) {
                    lifecycleRegistry.e(Lifecycle.Event.ON_STOP)
                    holder.d = true
                }
                return
            }
            12 -> {
                val controller = ((target) as RefreshRequest).controller
                // scheduled is cleared before update() runs, so the controller no longer reports a
                // pending refresh while it updates.
                controller.scheduled = false
                controller.update()
            }
            13 -> {
                com.my.tracker.obfuscated.e_2.a(target as com.my.tracker.obfuscated.e_2)
            }
            14 -> {
                (target as n2_2).a()
            }
            15 -> {
                (target as w0_2).a()
            }
            16 -> {
                BackgroundDownloadJob.a(target as BackgroundDownloadInitializer)
            }
            17 -> {
                (target as CampaignService).stopSelf()
            }
            18 -> {
                // Runs queued jobs from the head one at a time and stops when the list is empty or
                // activeJob is set. Each job is removed only after its runnable returns, so a job
                // that throws stays at the head.
                while (true) {
                    val holder = (target) as JobRunner
                    if (holder.pendingJobs.isEmpty() || holder.activeJob != null) {
                        break
                    }
                    holder.pendingJobs[0].runnable.run()
                    holder.pendingJobs.removeAt(0)
                }
            }
            19 -> {
                val registration = (target) as ReceiverRegistration
                // Android's unregisterReceiver throws IllegalArgumentException when the receiver
                // is not currently registered.
                registration.context.unregisterReceiver(registration.receiver)
            }
            20 -> {
                val holder = (target) as EventReceiver
                // Nothing is dispatched while options.enabled is false.
                if (holder.options.enabled) {
                    holder.callback.target.dispatch(3, false)
                }
            }
            21 -> {
                // Refreshes the bandwidth estimate after a network type change.
                val holder = (target) as NetworkChangeHandler
                // The listener is held weakly; once it is gone, the network change is ignored.
                val listener = holder.listenerRef.get()
                if (listener != null) {
                    val networkType = holder.monitor.getNetworkType()
                    val meter = listener.meter
                    // The check and the reset below run under the meter's monitor, so they happen
                    // as one step with respect to other code that locks the meter.
                    synchronized(meter) {
                        val previousType = meter.networkType
                        // The reset runs only when the meter has no type yet or tracks type
                        // changes, and also the type differs or no country is known. Example:
                        // previous 2, new 2, country known gives a skip; previous 0, new 4 goes
                        // ahead.
                        if ((previousType == 0 || meter.trackTypeChanges) &&
                            (previousType != networkType || meter.countryCode == null)
                        ) {
                            meter.networkType = networkType
                            // For types 0, 1 and 8 only the new type is stored; the estimate, the
                            // samples and the country are left as they were.
                            if (networkType != 1 && networkType != 0 && networkType != 8) {
                                if (meter.countryCode == null) {
                                    val context = meter.context
                                    val telephonyManager =
                                        if (context != null) context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager? else null
                                    val networkCountryIso = telephonyManager?.networkCountryIso
                                    // Uses the network country ISO when a TelephonyManager exists
                                    // and reports a non-empty value, otherwise the default
                                    // locale's country; both go through normalize.
                                    meter.countryCode = (
                                            if (telephonyManager != null && !TextUtils.isEmpty(networkCountryIso)) CommonUtils.normalize(networkCountryIso!!)
                                            else CommonUtils.normalize(
                                                Locale.getDefault().country
                                            )
                                            )
                                }
                                // The estimate restarts from the initial bitrate for the new type
                                // instead of carrying the old network's value.
                                meter.bitrateEstimate = meter.initialBitrateFor(networkType)
                                val now = SystemClock.elapsedRealtime()
                                // Closes the current sample with the elapsed time only while
                                // streams are active, and 0 otherwise. Example: sampleStartTime
                                // 1000 and now 1600 with one stream reports 600, cast to Int.
                                meter.reportBandwidth(
                                    (if (meter.streamCount > 0) ((now - meter.sampleStartTime).toInt()) else 0),
                                    meter.sampleBytes,
                                    meter.bitrateEstimate
                                )
                                // Starts a fresh sample at now and zeroes the byte and transfer
                                // totals, so later estimates do not mix data from the previous
                                // network.
                                meter.sampleStartTime = now
                                meter.sampleBytes = 0L
                                meter.totalTransferTime = 0L
                                meter.totalTransferBytes = 0L
                                // Empties the sliding window; currentIndex -1 with zero count and
                                // zero weight marks it as holding no samples.
                                val sampleWindow = meter.sampleWindow
                                sampleWindow.samples.clear()
                                sampleWindow.currentIndex = -1
                                sampleWindow.sampleCount = 0
                                sampleWindow.totalWeight = 0
                            }
                        }
                    }
                }
            }
            22 -> {
                // The worker logic for kind 22 is in startDelegate below.
                startDelegate()
            }
            23 -> {
                (target as io.appmetrica.analytics.impl.e_2).a()
            }
            24 -> {
                m2_2.a(target as m2_2)
            }
            25 -> {
                (target as s1).e()
            }
            26 -> {
                s1.a(target as Array<Any>)
            }
            27 -> {
                (target as io.appmetrica.analytics.impl.w0_2).o()
            }
            28 -> {
                (target as io.flutter.plugin.platform.q_2).f(false)
            }
            else -> {
                Sentry.f(target as File)
            }
        }
    }

    // Starts the delegated worker once its constraints are met, or asks for a retry or failure.
    private fun startDelegate() {
        val worker = (target) as ConstraintTrackingWorker
        // Does nothing when d already holds a CancellationMarker. Otherwise every path below
        // either calls d.set or attaches a listener to the delegate's future.
        if (worker.d.value !is CancellationMarker) {
            // as? String gives null for a missing or non-string argument, and that case falls to
            // the final else.
            val className = worker.inputData.a
                .get("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME") as? String
            val logger = androidx.work.m_2.d()
            if (className != null && className.length != 0) {
                // Builds the delegate from the class name; a null result ends with h_2 before the
                // database is read.
                worker.e = worker.workerFactory.a(worker.applicationContext, className, worker.a)
                if (worker.e == null) {
                    logger.a(DelegationTags.TAG, "No worker to delegate to.")
                    worker.d.set(androidx.work.h_2())
                } else {
                    val workManager = WorkManagerImpl.getInstance(worker.applicationContext)
                    val workSpecDao = workManager.workDatabase.workSpecDao()
                    // Looks up this worker's own WorkSpec by its id string; if none exists, there
                    // is nothing to track and the work ends with h_2.
                    val workSpec = workSpecDao.getWorkSpec(worker.id.toString())
                    if (workSpec == null) {
                        worker.d.set(androidx.work.h_2())
                    } else {
                        val trackers = workManager.trackers
                        // Tracks constraints for just this one spec, then asks
                        // areAllConstraintsMet for the same id.
                        val constraintsTracker = ConstraintsTracker(trackers, worker)
                        constraintsTracker.replace(CommonUtils.singletonListOf(workSpec))
                        if (constraintsTracker.areAllConstraintsMet(worker.id.toString())) {
                            logger.a(DelegationTags.TAG, "Constraints met for delegate " + className)
                            try {
                                val future = worker.e!!.startWork()
                                // The delegate's result reaches this worker through a kind 3
                                // ForwardingTask run on the background executor.
                                future.addListener(ForwardingTask(worker, 3, future), worker.backgroundExecutor)
                            } catch (e: Throwable) {
                                val tag = DelegationTags.TAG
                                val message = TextJoin.join("Delegated worker ", className, " threw exception in startWork.")
                                // The stack trace is logged only at debug verbosity or finer.
                                if (logger.a <= Log.DEBUG) {
                                    Log.d(tag, message, e)
                                }
                                // Under the lock on b, flag c picks between a retry with i() and
                                // ending with h_2 after the delegate threw.
                                synchronized(worker.b) {
                                    if (worker.c) {
                                        logger.a(tag, "Constraints were unmet, Retrying.")
                                        worker.d.set(androidx.work.i())
                                    } else {
                                        worker.d.set(androidx.work.h_2())
                                    }
                                }
                            }
                        } else {
                            // Unmet constraints request a retry instead of starting the delegate.
                            logger.a(DelegationTags.TAG, "Constraints not met for delegate " + className + ". Requesting retry.")
                            worker.d.set(androidx.work.i())
                        }
                    }
                }
            } else {
                // An empty or missing class name is logged through b rather than a, and the work
                // ends with h_2.
                logger.b(DelegationTags.TAG, "No worker to delegate to.")
                worker.d.set(androidx.work.h_2())
            }
        }
    }

}
