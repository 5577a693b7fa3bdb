/*
 * BandwidthMeter holds a bitrate estimate, the network type and country, and the bytes and start
 * time of the sample in progress, in public fields that kind 21 resets, per the tests; samples go
 * to an optional listener.
 */
package bandwidth

import android.content.Context

class BandwidthListener(@JvmField val meter: BandwidthMeter)

class BandwidthMeter(
    @JvmField val context: Context?, private val initialBitrates: Map<Int, Long>,
    @JvmField val trackTypeChanges: Boolean, private val listener: EventListener?
) {
    fun interface EventListener { fun onBandwidthSample(elapsedMs: Int, bytes: Long, bitrate: Long) }

    @JvmField var networkType = 0
    @JvmField var countryCode: String? = null
    @JvmField var bitrateEstimate = 0L
    @JvmField var streamCount = 0
    @JvmField var sampleStartTime = 0L
    @JvmField var sampleBytes = 0L
    @JvmField var totalTransferTime = 0L
    @JvmField var totalTransferBytes = 0L
    @JvmField val sampleWindow = SampleWindow()
    private var lastReportedBitrate: Long? = null

    /**
     * A type with no entry gives 1,000,000: with mapOf(2 to 5000L), type 2 gives 5000 and type 6
     * gives 1,000,000.
     */
    fun initialBitrateFor(type: Int) = initialBitrates[type] ?: 1_000_000L

    /** Tells the listener, except of a sample with no time, no bytes and the bitrate last reported. */
    fun reportBandwidth(elapsedMs: Int, bytes: Long, bitrate: Long) {
        // lastReportedBitrate starts null, so the very first sample is always passed on, even an
        // all-zero one.
        if (elapsedMs == 0 && bytes == 0L && bitrate == lastReportedBitrate) return
        lastReportedBitrate = bitrate
        listener?.onBandwidthSample(elapsedMs, bytes, bitrate)
    }
}

class SampleWindow {
    @JvmField val samples = ArrayList<Any>()
    @JvmField var currentIndex = -1
    @JvmField var sampleCount = 0
    @JvmField var totalWeight = 0
}
