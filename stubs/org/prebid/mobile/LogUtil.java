// Stand-in for Prebid Mobile (LogUtil): logcat output gated by PrebidMobile's log level.
package org.prebid.mobile;

import android.util.Log;

public class LogUtil {

    private static final String PREFIX = "PrebidMobile";

    private LogUtil() {
    }

    public static void error(String tag, String message) {
        if (PrebidMobile.getLogLevel() != PrebidMobile.LogLevel.NONE) {
            Log.e(PREFIX, tag + ": " + message);
        }
    }

    public static void debug(String tag, String message) {
        if (PrebidMobile.getLogLevel() == PrebidMobile.LogLevel.DEBUG) {
            Log.d(PREFIX, tag + ": " + message);
        }
    }
}
