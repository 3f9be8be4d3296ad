package ad.banner;

import android.os.CountDownTimer;

/** Counts down in one-second steps and reports each tick and the finish to its state. */
public final class AdCountdownTimer extends CountDownTimer {
    public final TickTimer state;

    public AdCountdownTimer(long totalDurationMillis, TickTimer tickTimer) {
        super(totalDurationMillis, 1000);
        this.state = tickTimer;
    }

    @Override
    public void onTick(long remainingMs) {
        // The remaining time is stored before the tick callback runs, so the callback reads the
        // current interval from the state.
        state.interval = remainingMs;
        state.tick.invoke(remainingMs);
    }

    @Override
    public void onFinish() {
        state.finish.invoke();
    }
}
