// Stand-in for AppLovin MAX (internals): what a fill is made of, read from the ad unit id; main-looper posting; logging.
package com.applovin.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdk;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The ad unit id decides the fill: "nofill" anywhere gives no fill; "ecpm=2.5" a revenue of 0.0025 USD per impression;
 * "network=Name" the winning network (default AppLovin); "reward=10" and "reward_label=coins" the reward; "title=",
 * "body=", "cta=", "advertiser=", "rating=" the native assets. A Prebid bid in the local extra parameters ("hb_pb",
 * the price per 1000 impressions) wins the next load: network "Prebid", revenue = price/1000.
 */
public final class StandIn {

    public static final String DEFAULT_NETWORK = "AppLovin";
    public static final String PREBID_NETWORK = "Prebid";

    private StandIn() {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Real MAX gets fill from its ad server; in this stub, a no-fill is decided only by the text
     * of the ad unit id.
     */
    public static boolean isNoFill(String adUnitId) {
        return adUnitId != null && adUnitId.toLowerCase(Locale.ROOT).contains("nofill");
    }

    public static MaxError noFill() {
        return new MaxError(204, "No Fill");
    }

    public static MaxError notReady() {
        return new MaxError(-24, "Ad not ready");
    }

    /** The value of "name=value" in the ad unit id (URL-decoded), or null. */
    public static String param(String adUnitId, String name) {
        if (adUnitId == null) {
            return null;
        }
        Matcher m = Pattern.compile("(?i)(?<![A-Za-z0-9_])" + Pattern.quote(name) + "=([^&?;#]*)").matcher(adUnitId);
        if (!m.find()) {
            return null;
        }
        try {
            return URLDecoder.decode(m.group(1), StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return m.group(1);
        }
    }

    /** The ad unit id without its parameters. */
    public static String baseName(String adUnitId) {
        if (adUnitId == null) {
            return "";
        }
        int q = adUnitId.indexOf('?');
        return q >= 0 ? adUnitId.substring(0, q) : adUnitId;
    }

    public static double revenue(String adUnitId) {
        String ecpm = param(adUnitId, "ecpm");
        if (ecpm == null) {
            return 0.0;
        }
        try {
            return Double.parseDouble(ecpm.trim()) / 1000.0;
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    public static String networkName(String adUnitId) {
        String network = param(adUnitId, "network");
        return network == null || network.isEmpty() ? DEFAULT_NETWORK : network;
    }

    public static MaxAd newAd(String adUnitId, MaxNativeAd nativeAd) {
        return newAd(adUnitId, nativeAd, null);
    }

    /** bidPrice: the winning Prebid bid's price per 1000 impressions, or null. */
    public static MaxAd newAd(String adUnitId, MaxNativeAd nativeAd, Double bidPrice) {
        if (bidPrice != null) {
            return new MaxAd(adUnitId, PREBID_NETWORK, bidPrice / 1000.0, nativeAd);
        }
        return new MaxAd(adUnitId, networkName(adUnitId), revenue(adUnitId), nativeAd);
    }

    /** Takes the Prebid bid (the "hb_" keys) out of the local extra parameters (a synchronized map): a bid serves one load. */
    public static Double takeBid(Map<String, Object> localExtras) {
        Object price;
        synchronized (localExtras) {
            price = localExtras.get("hb_pb");
            localExtras.keySet().removeIf(key -> key.startsWith("hb_"));
        }
        if (price == null) {
            return null;
        }
        try {
            return Double.valueOf(String.valueOf(price).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static MaxReward reward(String adUnitId) {
        String label = param(adUnitId, "reward_label");
        int amount = 0;
        String value = param(adUnitId, "reward");
        if (value != null) {
            try {
                amount = Integer.parseInt(value.trim());
            } catch (NumberFormatException ignored) {
                // not a number: no amount
            }
        }
        return new MaxReward(label == null ? "" : label, amount);
    }

    /** Logs when the SDK's verbose logging is on. */
    public static void log(Context context, String message) {
        if (context != null && AppLovinSdk.getInstance(context).getSettings().isVerboseLogging()) {
            Log.d("AppLovinSdk", message);
        }
    }
}
