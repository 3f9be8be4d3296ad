// Stand-in for Google IMA (AdsManager): drives the VideoAdPlayer through one ad and reports AdEvents / AdErrorEvents.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * init: the player loads the media file (loadAd), then LOADED; or an AdErrorEvent when the VAST gave none.
 * start: the player plays it (playAd), then STARTED. The player's onEnded gives COMPLETE then ALL_ADS_COMPLETED,
 * its onError an AdErrorEvent. discardAdBreak stops the player. Events come on the main looper.
 */
public final class AdsManager {
    private final VideoAdPlayer player;
    private final String mediaUrl;
    private final String error;
    private final List<AdEvent.AdEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private AdMediaInfo mediaInfo;
    private boolean initialized;
    private boolean started;
    private boolean done;

    private final VideoAdPlayer.VideoAdPlayerCallback playerCallback = new VideoAdPlayer.VideoAdPlayerCallback() {
        @Override
        public void onContentComplete() {
        }

        @Override
        public void onError(AdMediaInfo adMediaInfo) {
            if (adMediaInfo != mediaInfo || done) return;
            finish();
            fireError("The player could not play " + adMediaInfo.getUrl());
        }

        @Override
        public void onEnded(AdMediaInfo adMediaInfo) {
            if (adMediaInfo != mediaInfo || done) return;
            finish();
            fire(AdEvent.AdEventType.COMPLETE);
            fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
        }

        // Progress is ignored, so no quartile events are reported, unlike IMA.
        @Override
        public void onAdProgress(AdMediaInfo adMediaInfo, VideoProgressUpdate videoProgressUpdate) {
        }
    };

    AdsManager(VideoAdPlayer player, String mediaUrl, String error) {
        this.player = player;
        this.mediaUrl = mediaUrl;
        this.error = error;
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    /**
     * The rendering settings are ignored here; in IMA they steer choices such as which media file
     * is picked by mime type.
     */
    public void init(AdsRenderingSettings settings) {
        if (initialized) return;
        initialized = true;
        post(() -> {
            if (mediaUrl == null) {
                done = true;
                notifyError(error);
                return;
            }
            mediaInfo = new AdMediaInfo(mediaUrl);
            player.addCallback(playerCallback);
            player.loadAd(mediaInfo, new AdPodInfo());
            notifyEvent(AdEvent.AdEventType.LOADED);
        });
    }

    public void start() {
        post(() -> {
            if (mediaInfo == null || started || done) return;
            started = true;
            player.playAd(mediaInfo);
            // IMA also reports CONTENT_PAUSE_REQUESTED before an ad and CONTENT_RESUME_REQUESTED
            // after it; this stub sends neither.
            notifyEvent(AdEvent.AdEventType.STARTED);
        });
    }

    public void discardAdBreak() {
        if (mediaInfo == null || done) {
            done = true;
            return;
        }
        player.stopAd(mediaInfo);
        finish();
    }

    /** The player may be iterating its callbacks when it reports, so the removal is posted. */
    private void finish() {
        done = true;
        post(() -> player.removeCallback(playerCallback));
    }

    private void fire(AdEvent.AdEventType type) {
        post(() -> notifyEvent(type));
    }

    private void fireError(String message) {
        post(() -> notifyError(message));
    }

    private void notifyEvent(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type);
        for (AdEvent.AdEventListener listener : eventListeners) listener.onAdEvent(event);
    }

    private void notifyError(String message) {
        AdErrorEvent event = new AdErrorEvent(message);
        for (AdErrorEvent.AdErrorListener listener : errorListeners) listener.onAdError(event);
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
