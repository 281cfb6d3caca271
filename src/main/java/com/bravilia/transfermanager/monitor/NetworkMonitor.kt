package com.bravilia.transfermanager.monitor

import android.content.Context
import android.net.ConnectivityManager
import android.os.SystemClock
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Watches one transfer: how many bytes it has moved and at what speed, sampled about once a
 * second. The companion follows the device's network changes for all transfers. toString() is the
 * report handed to MonitorListener.onFailure when a transfer fails.
 *
 * @param taskId the id of the watched task
 * @param direction 1 for a download, -1 for an upload
 */
class NetworkMonitor(private val taskId: Int, private val direction: Int) {

    private val createdAt = SystemClock.elapsedRealtime()

    /** Bytes per second of each sample window, newest first in snapshots; -1 marks an empty slot. */
    private val speeds = CirclerQueue(SPEED_SAMPLES, NO_SAMPLE)

    private var transferredBytes: Long = 0
    private var firstBytes: Long = NO_SAMPLE
    private var lastSampleBytes: Long = NO_SAMPLE
    private var lastSampleTime: Long = 0
    private var lastUpdateTime: Long = 0

    /**
     * Records the transfer's progress. [bytes] is the running total of the task (a resumed task
     * starts from its offset), so the first call only sets the baseline of the speed samples.
     */
    @Synchronized
    fun update(bytes: Long) {
        val now = SystemClock.elapsedRealtime()
        transferredBytes = bytes
        lastUpdateTime = now
        if (lastSampleBytes == NO_SAMPLE) {
            firstBytes = bytes
            lastSampleBytes = bytes
            lastSampleTime = now
            return
        }
        val elapsed = now - lastSampleTime
        if (elapsed >= SAMPLE_INTERVAL_MS) {
            speeds.add((bytes - lastSampleBytes) * 1000 / elapsed)
            lastSampleBytes = bytes
            lastSampleTime = now
        }
    }

    @Synchronized
    override fun toString(): String {
        val kind = if (direction > 0) "download" else "upload"
        val now = SystemClock.elapsedRealtime()
        val moved = if (firstBytes == NO_SAMPLE) 0 else transferredBytes - firstBytes
        val sinceUpdate = if (lastUpdateTime == 0L) "never" else "${now - lastUpdateTime} ms ago"
        val samples = speeds.snapshot().filter { it != NO_SAMPLE }
        return "Task(id = $taskId, $kind): at $transferredBytes bytes ($moved moved in this run, " +
                "running ${now - createdAt} ms, last progress $sinceUpdate); " +
                "speed in B/s, newest first: $samples; " +
                "network: $currentNetwork; network changes, newest first: ${networkChanges()}"
    }

    companion object {
        private const val NO_SAMPLE = -1L
        private const val SAMPLE_INTERVAL_MS = 1000L
        private const val SPEED_SAMPLES = 10
        private const val NETWORK_CHANGES = 10

        private val changes = CirclerQueue(NETWORK_CHANGES, "")

        @Volatile
        private var currentNetwork = "unknown"

        /**
         * Takes the current network state and starts listening to connectivity changes (once per
         * process, through NetworkReceiver).
         */
        @JvmStatic
        fun register(context: Context) {
            val appContext = context.applicationContext ?: context
            currentNetwork = describe(appContext)
            changes.add("${now()} $currentNetwork (registered)")
            NetworkReceiver.register(appContext)
        }

        /**
         * Called by NetworkReceiver on every connectivity broadcast.
         */
        @JvmStatic
        fun onNetworkChanged(context: Context) {
            val network = describe(context)
            currentNetwork = network
            changes.add("${now()} $network")
        }

        private fun networkChanges(): List<String> = changes.snapshot().filter { it.isNotEmpty() }

        private fun now(): String = SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(Date())

        @Suppress("DEPRECATION")
        private fun describe(context: Context): String {
            return try {
                val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                        ?: return "unknown"
                val info = manager.activeNetworkInfo ?: return "none"
                val subtype = info.subtypeName
                val name = if (subtype.isNullOrEmpty()) info.typeName else "${info.typeName}/$subtype"
                if (info.isConnected) "$name connected" else "$name ${info.state}"
            } catch (e: SecurityException) {
                "unknown (${e.message})"
            }
        }
    }
}
