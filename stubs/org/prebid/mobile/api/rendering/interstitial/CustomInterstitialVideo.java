// Stand-in for Prebid Mobile (customised build: CustomInterstitialVideo): the video InterstitialVideoActivity shows.
package org.prebid.mobile.api.rendering.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.prebid.mobile.api.rendering.CustomInterstitialView;
import org.prebid.mobile.api.rendering.VideoView;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.interstitial.DialogEventListener;
import org.prebid.mobile.rendering.utils.broadcasts.ScreenStateReceiver;
import org.prebid.mobile.rendering.views.interstitial.InterstitialManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the VAST's Duration: countDownTimer counts it down (timer/timerTask track the position); its onFinish is the
 * completion (COMPLETED to the container, close button shown). On screen: SHOWN to the container and playback starts;
 * resumeVideo() restarts the countdown after a pause. A tap on the video: CLICKED; the close button finishes the
 * activity.
 */
public class CustomInterstitialVideo extends FrameLayout {

    private final CustomInterstitialView container;
    private final InterstitialManager interstitialManager;
    private final AdUnitConfiguration configuration;
    private final ScreenStateReceiver broadcastReceiver = new ScreenStateReceiver();
    private final FrameLayout adContainer;
    private final TextView closeButton;
    private final TextView countdownLabel;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DialogEventListener dialogListener;
    private boolean hasEndCard;
    private Timer timer;
    private TimerTask timerTask;
    private CountDownTimer countDownTimer;
    private long remainingMillis;
    private long positionMillis;
    private boolean completed;
    private boolean shown;

    public CustomInterstitialVideo(Context context, CustomInterstitialView container,
                                   InterstitialManager interstitialManager, AdUnitConfiguration configuration) {
        super(context);
        this.container = container;
        this.interstitialManager = interstitialManager;
        this.configuration = configuration;
        View creative = container.getCreativeView();
        remainingMillis = durationMillis(creative instanceof VideoView ? ((VideoView) creative).getVast() : null);
        adContainer = new FrameLayout(context);
        if (container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        adContainer.addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(adContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        container.setOnClickListener(v -> container.onEvent(DialogEventListener.EventType.CLICKED));
        countdownLabel = new TextView(context);
        addView(countdownLabel);
        closeButton = CloseButton.create(context);
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(v -> {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
        addView(closeButton);
        broadcastReceiver.register(context);
    }

    private static long durationMillis(String vast) {
        if (vast != null) {
            Matcher m = Pattern.compile("<Duration>\\s*(\\d+):(\\d+):(\\d+)").matcher(vast);
            if (m.find()) {
                return (Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3))) * 1000L;
            }
        }
        return 5000L;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!shown) {
            shown = true;
            interstitialManager.interstitialDialogShown(this);
            container.onEvent(DialogEventListener.EventType.SHOWN);
        }
        resumeVideo();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTimers();
    }

    /** Starts (or restarts) playback for the time left; nothing once the video completed or while it plays. */
    public void resumeVideo() {
        if (completed || countDownTimer != null) {
            return;
        }
        // No media plays here. This countdown over the VAST's Duration stands in for playback,
        // unlike the library's video interstitial, which plays the creative's media file. For
        // example, "<Duration>00:00:15" gives 15000 ms, and a VAST with no Duration gives 5000 ms.
        countDownTimer = new CountDownTimer(remainingMillis, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                countdownLabel.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                complete();
            }
        };
        countDownTimer.start();
        timer = new Timer(true);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(() -> positionMillis += 1000L);
            }
        };
        timer.scheduleAtFixedRate(timerTask, 1000L, 1000L);
    }

    private void complete() {
        if (completed) {
            return;
        }
        completed = true;
        remainingMillis = 0;
        stopTimers();
        countdownLabel.setText("");
        closeButton.setVisibility(View.VISIBLE);
        container.onEvent(DialogEventListener.EventType.COMPLETED);
    }

    private void stopTimers() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (countDownTimer != null) {
            CountDownTimer running = countDownTimer;
            countDownTimer = null;
            running.cancel();
        }
    }

    public void setHasEndCard(boolean hasEndCard) {
        this.hasEndCard = hasEndCard;
    }


    public void setDialogListener(DialogEventListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public DialogEventListener getDialogListener() {
        return dialogListener;
    }

    public Timer getTimer() {
        return timer;
    }

    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    public TimerTask getTimerTask() {
        return timerTask;
    }

    public void setTimerTask(TimerTask timerTask) {
        this.timerTask = timerTask;
    }

    public CountDownTimer getCountDownTimer() {
        return countDownTimer;
    }

    public void setCountDownTimer(CountDownTimer countDownTimer) {
        this.countDownTimer = countDownTimer;
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    public InterstitialManager getInterstitialManager() {
        return interstitialManager;
    }


    public ScreenStateReceiver getBroadcastReceiver() {
        return broadcastReceiver;
    }

}
