// Stand-in for Prebid Mobile (PrebidMobile): SDK settings and initialisation, answered on the main looper.
package org.prebid.mobile;

import android.content.Context;
import android.net.Uri;

import org.prebid.mobile.api.data.InitializationStatus;

/**
 * initializeSdk succeeds (asynchronously, on the main looper) for a non-blank http(s) server URL and fails for
 * anything else; isSdkInitialized follows. No request is sent to the server.
 */
public class PrebidMobile {

    public enum LogLevel {
        NONE,
        DEBUG
    }

    private static volatile boolean initialized;
    private static volatile String serverUrl;
    private static volatile String accountId = "";
    private static volatile int timeoutMillis = 2000;
    private static volatile LogLevel logLevel = LogLevel.NONE;

    private PrebidMobile() {
    }

    public static boolean isSdkInitialized() {
        return initialized;
    }

    public static void initializeSdk(Context context, String prebidServerUrl, SdkInitializationListener listener) {
        String url = prebidServerUrl == null ? "" : prebidServerUrl.trim();
        String scheme = url.isEmpty() ? null : Uri.parse(url).getScheme();
        boolean valid = context != null && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && Uri.parse(url).getHost() != null && !Uri.parse(url).getHost().isEmpty();
        // Unlike the library, no status request goes to the server here, so the listener hears
        // only SUCCEEDED or FAILED, never SERVER_STATUS_WARNING for an unreachable server.
        StandIn.post(() -> {
            if (valid) {
                serverUrl = url;
                initialized = true;
            } else {
                LogUtil.error("PrebidMobile", "initializeSdk: invalid Prebid Server URL '" + prebidServerUrl + "'");
            }
            if (listener != null) {
                listener.onInitializationComplete(valid ? InitializationStatus.SUCCEEDED : InitializationStatus.FAILED);
            }
        });
    }

    /** Logs an error when the Google Mobile Ads version is older than the one this SDK was built against (23). */
    public static void checkGoogleMobileAdsCompatibility(String googleAdsVersion) {
        int major = -1;
        try {
            if (googleAdsVersion != null) {
                major = Integer.parseInt(googleAdsVersion.trim().split("\\.")[0]);
            }
        } catch (NumberFormatException ignored) {
        }
        if (major < 23) {
            LogUtil.error("PrebidMobile", "Google Mobile Ads version '" + googleAdsVersion + "' is not compatible");
        } else {
            LogUtil.debug("PrebidMobile", "Google Mobile Ads version " + googleAdsVersion + " is compatible");
        }
    }

    public static void setPrebidServerAccountId(String id) {
        accountId = id == null ? "" : id;
    }

    public static void setTimeoutMillis(int millis) {
        timeoutMillis = millis;
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level == null ? LogLevel.NONE : level;
    }

    public static LogLevel getLogLevel() {
        return logLevel;
    }
}
