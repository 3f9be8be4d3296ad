/*
 * Keeps ad config JSON objects in a concurrent map keyed by string and writes the whole map to
 * preferences after changes, merging bursts of changes into one delayed write. Each change queues
 * a token through scheduleFlush, which arms at most one delayed drainAndPersist on a single daemon
 * thread. That task drains every queued token, writes once, and re-arms itself if more tokens
 * arrived meanwhile.
 */
package io.weldero.mobile.core.utils

import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class AdConfigCache {
    val adConfigs = ConcurrentHashMap<String, JSONObject>()
    val hydrated = AtomicBoolean(false)

    val flushScheduled = AtomicBoolean(false)
    val pendingFlushes = ConcurrentLinkedQueue<Unit>()
    val executor =
        Executors.newSingleThreadScheduledExecutor(::newPersistThread)
    val flushDelayMs = 500L

    fun newPersistThread(runnable: Runnable): Thread {
        val thread = Thread(runnable, "WeldeRoAdConfigCache-persist")
        thread.isDaemon = true
        return thread
    }

    fun removeByAdUnit(adUnitId: String) {
        // The trailing bar limits matches to exact keys or composite keys: for "u1" it removes
        // "u1" and "u1|x" but keeps "u10".
        val prefix = "$adUnitId|"
        val keysToRemove =
            adConfigs.keys.filter { it == adUnitId || it.startsWith(prefix) }
        if (keysToRemove.isEmpty()) return

        keysToRemove.forEach { adConfigs.remove(it) }
        scheduleFlush()
    }

    fun scheduleFlush() {
        pendingFlushes.offer(Unit)
        if (flushScheduled.compareAndSet(false, true)) {
            executor.schedule({ drainAndPersist() }, flushDelayMs, TimeUnit.MILLISECONDS)
        }
    }

    fun drainAndPersist() {
        try {
            var drained = false
            while (pendingFlushes.poll() != null) {
                drained = true
            }
            if (drained) {
                persistToStorage()
            }
        } finally {
            flushScheduled.set(false)
            // Clearing the flag before this check means a scheduleFlush racing with this step
            // either wins the compare-and-set itself or leaves a token that this check picks up,
            // so no token is stranded.
            if (pendingFlushes.isNotEmpty() && flushScheduled.compareAndSet(
                    false,
                    true
                )
            ) {
                executor.schedule({ drainAndPersist() }, flushDelayMs, TimeUnit.MILLISECONDS)
            }
        }
    }

    fun persistToStorage() {
        if (!PrefsHelper.isInitialized) return
        try {
            val json = JSONObject()
            for ((key, value) in adConfigs) {
                // Each value is stored as a JSON string, not a nested object.
                json.put(key, value.toString())
            }
            PrefsHelper.saveString(Constants.TAG_AD_CONFIG_CACHE_JSON, json.toString())
        } catch (e: Exception) {
            LogUtils.d("[AdConfigCache]", "Persist failed: ${e.message}")
        }
    }
}
