/*
 * Drives a CustomCountDownTimer from the Android CountDownTimer, passing each tick's remaining
 * milliseconds to the tick callback and marking the timer stopped when it ends.
 */
package io.weldero.mobile.core.utils;

import android.os.CountDownTimer;

    public final class CustomCountDownTimerAdapter extends CountDownTimer {
        public final CustomCountDownTimer timer;
        
        public CustomCountDownTimerAdapter(CustomCountDownTimer timer, long totalMs, long interval) {
            super(totalMs, interval);
            this.timer = timer;
        }
        
        @Override
        public final void onTick(long millisUntilFinished) {
            timer.onTickCallback.invoke(millisUntilFinished);
        }
        
        @Override
        public final void onFinish() {
            // isRunning is cleared before the finish callback runs, so the callback already sees
            // the timer as stopped.
            timer.isRunning = false;
            timer.onFinishCallback.invoke();
        }
    }
