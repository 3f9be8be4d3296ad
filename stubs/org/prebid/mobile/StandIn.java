// Stand-in for Prebid Mobile (internals): the config id decides the auction; main-looper posting.
package org.prebid.mobile;

import android.os.Handler;
import android.os.Looper;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Read from the config id (case-insensitive keys, "&", "?" or ";" separated, values URL-decoded): "nofill" anywhere
 * gives no bid; "ecpm=2.5" a bid price of 2.5 (CPM, USD); "bidder=name" the winning seat (default "prebid");
 * "title=", "body=", "cta=", "sponsored=", "icon=", "image=" the native assets; "reward=10" and "reward_label=coins"
 * the reward; "duration=5" the video length in seconds; "mraid" an MRAID creative.
 */
public final class StandIn {

    public static final String DEFAULT_BIDDER = "prebid";

    private StandIn() {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * In this stub the config id alone decides whether there is a bid, while Prebid Mobile gets
     * its bids from Prebid Server.
     */
    public static boolean isNoFill(String configId) {
        return configId != null && configId.toLowerCase(Locale.ROOT).contains("nofill");
    }

    public static boolean has(String configId, String flag) {
        return configId != null && configId.toLowerCase(Locale.ROOT).contains(flag);
    }

    /** The value of "name=value" in the config id (URL-decoded), or null. */
    public static String param(String configId, String name) {
        if (configId == null) {
            return null;
        }
        Matcher m = Pattern.compile("(?i)(?<![A-Za-z0-9_])" + Pattern.quote(name) + "=([^&?;#]*)").matcher(configId);
        if (!m.find()) {
            return null;
        }
        try {
            return URLDecoder.decode(m.group(1), StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return m.group(1);
        }
    }

    public static String param(String configId, String name, String fallback) {
        String value = param(configId, name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    public static double number(String configId, String name, double fallback) {
        String value = param(configId, name);
        if (value == null) {
            return fallback;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The config id without its parameters: "unit?ecpm=1" gives "unit". */
    public static String base(String configId) {
        if (configId == null) {
            return "";
        }
        String[] parts = configId.split("[?&;]", 2);
        return parts[0];
    }
}
