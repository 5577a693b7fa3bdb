/*
 * Robolectric tests of TaskRunner: each builds a target, runs it on the test thread, then checks
 * the target's fields, done, ShadowLog or the main looper, idling the looper where a kind posts
 * work. Menus counts options-menu builds; Delegate is the worker class named in constraint-tracked
 * work's input.
 */
package app.tasks

import android.content.*
import android.net.*
import android.os.*
import android.os.Looper.getMainLooper
import android.telephony.TelephonyManager
import android.view.*
import androidx.emoji2.text.o_2
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.*
import androidx.work.impl.workers.ConstraintTrackingWorker
import bandwidth.*
import com.google.firebase.messaging.FirebaseMessaging
import com.journeyapps.barcodescanner.BarcodeView
import com.my.tracker.campaign.CampaignService
import control.ControlSession
import core.MessageCarrier
import events.*
import execution.TaskQueue
import futures.*
import jobs.JobRunner
import markers.EntryTag
import messages.Messenger
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import platform.EventReceiver
import queue.QueuedJob
import refresh.RefreshRequest
import registration.ReceiverRegistration
import scanning.ScannerHolder
import support.*
import webview.*
import workmanager.*
import java.io.File
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.time.Duration
import java.util.*

class Menus : androidx.activity.ComponentActivity() {
    var built = 0
    // Counting builds lets kind 7's rebuild show as one more than before it ran.
    override fun onCreateOptionsMenu(menu: Menu) = true.also { built++ }
}

class Delegate(context: Context, params: WorkerParameters) : ListenableWorker(context, params) {
    /**
     * check throws IllegalStateException unless input "throws" is exactly false, absent included;
     * otherwise the returned future already holds "done".
     */
    override fun startWork() = SettableFuture().apply { check(inputData.a["throws"] == false); set("done") }
}

@RunWith(RobolectricTestRunner::class)
class TaskRunnerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val looper = shadowOf(getMainLooper())
    private val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
    private val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)
    private val done = mutableListOf<Any?>()

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test fun runsSimpleTargets() {
        TaskRunner(0, DeferredAction { done += "action" }).run()
        val tracker = RequestTracker().apply { pendingRequests = 2 }
        TaskRunner(1, tracker).run()
        val holder = androidx.activity.k_2().apply { b = Runnable { done += "stored" } }
        // The first kind-8 run adds "stored" and clears b, so the second adds nothing; kind 1 is
        // expected to take 2 down to 1.
        repeat(2) { TaskRunner(8, holder).run() }
        assertEquals(listOf("action", "stored", null, 1), done + holder.b + tracker.pendingRequests)
    }

    @Test fun handsOnFrameTimeAndRebuildsMenu() {
        TaskRunner(2, VsyncListener(Choreographer.getInstance()) { done += it }).run()
        // Kind 2 delivers nothing during run(); the frame time comes only once the looper moves
        // on.
        assertTrue(done.isEmpty())
        val activity = Robolectric.buildActivity(Menus::class.java).setup().get()
        val built = activity.built
        TaskRunner(7, activity).run()
        // 100 ms spans several frames yet one time is expected, so kind 2 asks for a single frame.
        looper.idleFor(Duration.ofMillis(100))
        assertEquals(listOf(1, built + 1), listOf(done.size, activity.built))
    }

    @Test fun runsQueuedJobsInOrder() {
        val runner = JobRunner()
        runner.pendingJobs += listOf(QueuedJob { done += 1 }, QueuedJob { done += 2 }, QueuedJob { error("fails") }, QueuedJob { done += 4 })
        assertThrows(IllegalStateException::class.java) { TaskRunner(18, runner).run() }
        // Two left means a job leaves the queue only after running cleanly: the failing job and
        // job 4 remain.
        assertEquals(2, runner.pendingJobs.size)
        runner.pendingJobs.removeAt(0)
        runner.activeJob = runner.pendingJobs[0]
        // With activeJob set, this run leaves job 4 unrun, so done stays [1, 2].
        TaskRunner(18, runner).run()
        assertEquals(listOf(1, 2), done)
    }

    @Test fun dispatchesBroadcastsUntilUnregistered() {
        // Kind 20, run from onReceive, calls the target with reason 3 and value false while
        // enabled is true, and adds nothing once it is false.
        val receiver = EventReceiver(EventReceiver.Options(true), EventReceiver.Callback { reason, value -> done += "$reason $value" })
        app.registerReceiver(receiver, IntentFilter("tick"), Context.RECEIVER_NOT_EXPORTED)
        app.sendBroadcast(Intent("tick"))
        looper.idle()
        receiver.options.enabled = false
        app.sendBroadcast(Intent("tick"))
        looper.idle()
        assertEquals(listOf("3 false"), done)
        // Kind 19 unregisters the receiver from the registration's context.
        TaskRunner(19, ReceiverRegistration(app, receiver)).run()
        assertFalse(shadowOf(app).registeredReceivers.any { it.broadcastReceiver === receiver })
    }

    @Test fun runsSessionListenerOnQueue() {
        val queue = TaskQueue(getMainLooper())
        // Kind 3 posts the listener to the session's handler, so it runs only on idle, and then on
        // the queue's looper thread.
        TaskRunner(3, ControlSession(queue) { done += queue.looper.isCurrentThread }).run()
        assertTrue(done.isEmpty())
        looper.idle()
        assertEquals(listOf(true), done)
    }

    @Test fun releasesCollectedInstancesOnce() {
        // The messenger records each channel and decoded message, then answers null, which makes
        // RemovalReply log an error naming the id.
        val api = InstanceManagerApi(Messenger { channel, message, reply -> done.add(listOf(channel, InstanceManagerApi.codec.value.decode(message))); reply(null) })
        val manager = InstanceManager(InstanceManager.FinalizationListener(api))
        manager.addInstance("one", 1)
        manager.addInstance("two", 2)
        manager.remove(1)
        // enqueue() puts the reference on referenceQueue, as the collector would once "one" is
        // unreachable.
        manager.weakInstances[1]!!.enqueue()
        // Two intervals but one message: id 1 is sent once and dropped from all three maps.
        repeat(2) { looper.idleFor(Duration.ofMillis(manager.releaseInterval)) }
        val channel = "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference"
        assertEquals(listOf(listOf(channel, listOf(1L))), done)
        assertEquals(listOf(setOf(2L), setOf(2L), listOf(2L)), with(manager) { listOf(strongInstances.keys, weakInstances.keys, weakReferencesToIds.values.toList()) })
        assertTrue(logs("RemovalReply").single().contains("1"))
        assertNotEquals(Duration.ZERO, looper.nextScheduledTaskTime)
        // Once stopped, a run neither reports the queued id 2 nor posts itself again, leaving no
        // task scheduled.
        manager.stopped = true
        manager.weakInstances[2]!!.enqueue()
        looper.idleFor(Duration.ofMillis(manager.releaseInterval))
        assertEquals(listOf(1, Duration.ZERO), listOf(done.size, looper.nextScheduledTaskTime))
    }

    @Test fun loadsEmojiFont() {
        val callback = object : o_2.Callback {
            override fun onLoaded(repo: MessageCarrier) { done.add(listOf(repo.typeface != null, repo.metadata!!.getInt(0))) }
            override fun onFailed(throwable: Throwable?) { done += throwable?.message }
        }
        // A good font, a provider result code of 1, and a font whose one table isn't 'meta': each
        // must reach the callback exactly once.
        for ((tag, code) in listOf("meta" to 0, "meta" to 1, "name" to 0)) {
            // One table: its record at offset 12, its 4 bytes at offset 28.
            val font = ByteBuffer.allocate(32).putInt(0x10000).putShort(1).putShort(0).putInt(0)
                .put(tag.toByteArray()).putInt(0).putInt(28).putInt(4).putInt(0x01020304).array()
            val file = File(app.filesDir, "font.ttf").apply { writeBytes(font) }
            val loader = o_2(app, o_2.FontInfo(Uri.fromFile(file), code)).apply { h = callback }
            TaskRunner(10, loader).run()
            // Kind 10 clears the loader's h whatever the outcome.
            assertNull(loader.h)
        }
        // The failure message carries the result code, and the metadata slice begins at the
        // table's four bytes.
        assertEquals(listOf(listOf(true, 0x01020304), "fetchFonts result is not OK. (1)", "The font has no 'meta' table."), done)
    }

    @Test fun runsSyncScannerAndProcessLifecycle() {
        for (result in listOf(true, false)) {
            val task = object : SyncTask(FirebaseMessaging()) { override fun execute() = result }
            // Each SyncTask runs as the key of a map entry beside an EntryTag; over both results
            // only one "k" log is expected.
            TaskRunner(mapOf(SyncKey(task) to 0).entries.first(), EntryTag()).run()
        }
        TaskRunner(6, ScannerHolder(BarcodeView(app))).run()
        val stopped = ProcessLifecycleOwner().apply { c = false; d = false }
        val started = ProcessLifecycleOwner().apply { a = 1; c = false; d = false }
        // With a at 0 kind 11 sends ON_PAUSE and ON_STOP and sets c and d; with a at 1 it sends
        // only ON_PAUSE and sets only c.
        TaskRunner(11, stopped).run()
        TaskRunner(11, started).run()
        assertEquals(listOf("k", "pause", "resume", "ON_PAUSE", "ON_STOP", "ON_PAUSE"), logs("FirebaseMessaging") + logs("BarcodeView") + logs("LifecycleRegistry"))
        assertEquals(listOf(true, true, true, false), listOf(stopped.c, stopped.d, started.c, started.d))
    }

    @Test fun postsOneRefreshAtATime() {
        val controller = object : RefreshRequest.Controller(Handler(getMainLooper())) {
            // update sees scheduled already false and its own request posts a second refresh, so
            // two entries mean the two calls below posted one.
            override fun update() { done += scheduled; if (done.size == 1) requestRefresh() }
        }
        repeat(2) { controller.requestRefresh() }
        looper.idle()
        assertEquals(listOf(false, false), done)
    }

    @Test fun resetsBandwidthOnNetworkChange() {
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        // Each meter has a sample of 77 bytes begun 3500 ms ago, two streams and three window
        // samples.
        fun meter() = BandwidthMeter(app, mapOf(2 to 5000L), true) { time, bytes, bitrate -> done.add(listOf(time.toLong(), bytes, bitrate)) }
            .apply { streamCount = 2; sampleStartTime = SystemClock.elapsedRealtime() - 3500; sampleBytes = 77; sampleWindow.sampleCount = 3 }
        fun change(meter: BandwidthMeter, listener: BandwidthListener? = BandwidthListener(meter)) =
            TaskRunner(21, NetworkChangeHandler(WeakReference(listener), NetworkMonitor(app))).run()
        connectivity.setActiveNetworkInfo(wifi)
        telephony.setNetworkCountryIso("de")
        val meter = meter()
        change(meter)
        // Moving to Wi-Fi reports the open sample, 3500 ms and 77 bytes, with 5000, the initial
        // bitrate for type 2, then clears the sample and upper-cases the country.
        assertEquals(listOf(listOf(3500L, 77L, 5000L)), done)
        assertEquals(listOf(2, 5000L, 0L, 0, "DE"), with(meter) { listOf(networkType, bitrateEstimate, sampleBytes, sampleWindow.sampleCount, countryCode) })
        meter.sampleBytes = 5
        change(meter)
        connectivity.setActiveNetworkInfo(null)
        // The same type again changes nothing, and going offline records type 1 but neither
        // reports nor clears the sample, so sampleBytes keeps 5.
        change(meter)
        assertEquals(1 to 5L, meter.networkType to meter.sampleBytes)
        telephony.setNetworkCountryIso("")
        connectivity.setActiveNetworkInfo(wifi)
        val other = meter()
        // With the weak reference empty, kind 21 leaves the meter at type 0.
        change(other, null)
        assertEquals(0, other.networkType)
        change(other)
        // An empty ISO code falls back to the default locale's country, and this change adds the
        // second report.
        assertEquals(listOf(2, Locale.getDefault().country), listOf(done.size, other.countryCode))
    }

    @Test fun delegatesConstraintTrackedWork() {
        val dao = WorkManagerImpl.getInstance(app).workDatabase.workSpecDao()
        fun start(className: String?, spec: Boolean? = false, throws: Boolean = false, prepare: ConstraintTrackingWorker.() -> Unit = {}): ConstraintTrackingWorker {
            val id = UUID.randomUUID()
            if (spec != null) dao.insertWorkSpec(WorkSpec(id.toString(), spec))
            val data = Data(mapOf("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME" to className, "throws" to throws))
            // The executor runs tasks inline, so each outcome can be read as soon as start
            // returns.
            return ConstraintTrackingWorker(app, WorkerParameters(id, data, { it.run() }, WorkerFactory())).apply { prepare(); startWork() }
        }
        val delegate = Delegate::class.java.name
        connectivity.setActiveNetworkInfo(null)
        // A spec that needs a network, checked while offline, ends in i.
        assertTrue(start(delegate, spec = true).d.value is i)
        connectivity.setActiveNetworkInfo(wifi)
        assertEquals("done", start(delegate, spec = true).d.value)
        // No spec row, no class name, an unknown class, and a delegate whose startWork throws all
        // end in h_2.
        assertTrue(listOf(start(delegate, spec = null), start(null), start("no.Such"), start(delegate, throws = true)).all { it.d.value is h_2 })
        val cancelled = start(delegate) { d.cancel() }
        // A cancel before startWork holds, since set() ignores values after the first, and e stays
        // null.
        assertTrue(cancelled.d.value is CancellationMarker && cancelled.e == null)
        // With c set beforehand, even a throwing delegate ends in i.
        assertTrue(start(delegate, throws = true) { c = true }.d.value is i)
    }

    @Test fun makesSdkCalls() {
        listOf(
            9 to androidx.activity.l_2(), 13 to com.my.tracker.obfuscated.e_2(), 14 to com.my.tracker.obfuscated.n2_2(),
            15 to com.my.tracker.obfuscated.w0_2(), 16 to com.yandex.mapkit.offline_cache.internal.BackgroundDownloadInitializer(),
            23 to io.appmetrica.analytics.impl.e_2(), 24 to io.appmetrica.analytics.impl.m2_2(), 25 to io.appmetrica.analytics.impl.s1(),
            26 to arrayOf<Any>(1, 2), 27 to io.appmetrica.analytics.impl.w0_2(), 28 to io.flutter.plugin.platform.q_2(), 29 to File("trace")
        ).forEach { (kind, target) ->
            val logged = ShadowLog.getLogs().size
            TaskRunner(kind, target).run()
            // Each kind here must add exactly one log line.
            assertEquals(logged + 1, ShadowLog.getLogs().size)
        }
        // Kind 26's array shows as [1, 2], and the File target shows by its path.
        assertEquals(listOf("e", "a [1, 2]", "f false", "f trace"), logs("s1") + logs("q_2") + logs("Sentry"))
        val service = Robolectric.setupService(CampaignService::class.java)
        TaskRunner(17, service).run()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
