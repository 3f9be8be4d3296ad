/*
 * Schedules at most one pending timeout per partner ID on a single background thread, so timeouts
 * run one at a time.
 */
package io.weldero.mobile.core.utils

import androidx.annotation.Keep
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

@Keep
object TimeOutProvider {

    @Keep
    data class TimeOut(
        val partnerId: String,
        val runnable: Runnable
    )

    private val pendingTimeouts = HashMap<String, Future<*>>()
    private val executorService: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    fun add(
        timeOut: TimeOut,
        timeDelay: Long
    ) {
        /**
         * Scheduling again for the same partner cancels the earlier task, interrupting it if it is
         * already running.
         */
        pendingTimeouts[timeOut.partnerId]?.cancel(true)
        pendingTimeouts[timeOut.partnerId] = executorService.schedule(
            timeOut.runnable,
            timeDelay,
            TimeUnit.MILLISECONDS
        )
    }

    fun remove(id: String) {
        // The cancelled future stays in the map until a later add replaces it.
        pendingTimeouts[id]?.cancel(true)
    }

}
