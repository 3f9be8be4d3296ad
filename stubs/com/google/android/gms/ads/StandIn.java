// Stand-in for Google Mobile Ads (the serving rules shared by every stand-in format): the unit id decides fill, revenue and content; no network.
package com.google.android.gms.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What a stand-in ad answers follows from its ad unit id:
 * - "nofill" anywhere in the id (any case): the load fails with a no-fill LoadAdError (code 3);
 * - "ecpm=<number>" (USD per 1000 impressions): each impression's AdValue is number*1000 micros USD, else 0;
 * - other "key=value" parameters (headline, body, cta, advertiser, price, store, rating, icon, image, video, ratio,
 *   reward) shape native ads and rewards.
 * Every callback is posted to the main looper.
 */
public final class StandIn {
    public static final String DOMAIN = "com.google.android.gms.ads";
    static final int ERROR_CODE_INTERNAL_ERROR = 0;
    static final int ERROR_CODE_INVALID_REQUEST = 1;
    static final int ERROR_CODE_NO_FILL = 3;

    private StandIn() {
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static boolean isNoFill(String adUnitId) {
        return adUnitId != null && adUnitId.toLowerCase(Locale.ROOT).contains("nofill");
    }

    public static LoadAdError noFillError(String adUnitId) {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", DOMAIN, new ResponseInfo(null, adUnitId));
    }

    public static LoadAdError invalidRequestError(String message) {
        return new LoadAdError(ERROR_CODE_INVALID_REQUEST, message, DOMAIN, null);
    }

    public static AdError alreadyShownError() {
        return new AdError(ERROR_CODE_INTERNAL_ERROR, "The ad has already been shown.", DOMAIN);
    }

    /** The value of one impression: ecpm / 1000 USD, in micros. */
    public static AdValue impressionValue(String adUnitId) {
        String ecpm = param(adUnitId, "ecpm");
        long micros = 0L;
        if (ecpm != null) {
            try {
                // For example, ecpm=2.5 gives 2500 micros for every impression, while a real paid
                // event carries revenue reported by the network.
                micros = Math.round(Double.parseDouble(ecpm) * 1000.0);
            } catch (NumberFormatException ignored) {
                micros = 0L;
            }
        }
        return new AdValue("USD", micros);
    }

    /** The value of "key=value" in the unit id (after '?', '&', ';' or '/'), URL-decoded; null when absent. */
    public static String param(String adUnitId, String key) {
        if (adUnitId == null) return null;
        Matcher m = Pattern.compile("(?:^|[?&;/])" + Pattern.quote(key) + "=([^&;]*)", Pattern.CASE_INSENSITIVE)
                .matcher(adUnitId);
        if (!m.find()) return null;
        try {
            return URLDecoder.decode(m.group(1), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return m.group(1);
        }
    }

    /**
     * The adapter that serves the ad: a mediation adapter whose extras bundle (given with
     * addNetworkExtrasBundle) holds bid data by load time, else AdMob itself.
     */
    public static ResponseInfo responseFor(String adUnitId, AdRequest request) {
        String adapter = AdMobAdapter.class.getName();
        if (request != null) {
            for (java.util.Map.Entry<Class<?>, Bundle> e : request.networkExtras().entrySet()) {
                if (e.getKey() == AdMobAdapter.class || e.getValue() == null) continue;
                for (String k : e.getValue().keySet()) {
                    // "collapsible" is AdMob's own banner extra, not bid data
                    if (!"collapsible".equals(k)) {
                        return new ResponseInfo(e.getKey().getName(), adUnitId);
                    }
                }
            }
        }
        return new ResponseInfo(adapter, adUnitId);
    }

    /**
     * A full-screen show: shown (the impression, so the paid event), the reward if any, then the user closes it.
     * An ad shows once; a second show fails.
     */
    public static void showFullScreen(boolean alreadyShown, String adUnitId, FullScreenContentCallback callback,
                                      OnPaidEventListener paidListener, Runnable onReward) {
        if (alreadyShown) {
            post(() -> {
                if (callback != null) callback.onAdFailedToShowFullScreenContent(alreadyShownError());
            });
            return;
        }
        post(() -> {
            if (callback != null) callback.onAdShowedFullScreenContent();
            if (paidListener != null) paidListener.onPaidEvent(impressionValue(adUnitId));
            if (onReward != null) onReward.run();
        });
        // The dismissal is posted right after the show, so the ad closes with no user action,
        // while a real full-screen ad stays until the user closes it.
        post(() -> {
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
