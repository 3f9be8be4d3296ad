/*
 * Connects an Android CountDownTimer to a PausableCountDownTimer, keeping that timer's remaining
 * time up to date and passing on each tick and the finish.
 */
package io.weldero.mobile.core.utils;

import android.os.CountDownTimer;

    public final class FullScreenCountdownTimerAdapter extends CountDownTimer {
        public final FullScreenAdActivity.PausableCountDownTimer timer;
        
        public FullScreenCountdownTimerAdapter(long millisInFuture,
        FullScreenAdActivity.PausableCountDownTimer timer, long interval) {
            super(millisInFuture, interval);
            this.timer = timer;
        }
        
        @Override
        public final void onTick(long millisUntilFinished) {
            // remainingTime is set before the tick callback runs, so the callback sees the same
            // value it is passed.
            timer.remainingTime = millisUntilFinished;
            timer.tick.invoke(millisUntilFinished);
        }
        
        @Override
        public final void onFinish() {
            // remainingTime is not changed on finish, so it keeps the value from the last tick
            // rather than 0.
            timer.finish.invoke();
        }
    }
