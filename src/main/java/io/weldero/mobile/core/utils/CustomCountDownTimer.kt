/*
 * Wraps Android's CountDownTimer with a running flag that gates the callbacks. start is ignored
 * while a countdown is running, cancel stops the timer and clears the flag, and onFinish clears
 * the flag before calling onFinishCallback.
 */
package io.weldero.mobile.core.utils

import android.os.CountDownTimer
import androidx.annotation.Keep

@Keep
internal class CustomCountDownTimer(
    private val millisInFuture: Long,
    private val countDownInterval: Long,
    @JvmField val onTickCallback: (Long) -> Unit,
    @JvmField val onFinishCallback: () -> Unit
) {

    private var countDownTimer: CountDownTimer? = null
    @JvmField
    var isRunning = false

    fun start() {
        if (isRunning) {
            return
        }
        isRunning = true
        countDownTimer = object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                // The flag check drops any callback that arrives after cancel has cleared
                // isRunning.
                if (isRunning) {
                    onTickCallback(millisUntilFinished)
                }
            }

            override fun onFinish() {
                if (isRunning) {
                    isRunning = false
                    onFinishCallback()
                }
            }
        }.start()
    }

    fun cancel() {
        countDownTimer?.cancel()
        isRunning = false
    }
}
