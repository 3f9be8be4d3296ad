/*
 * Logs the type and ad unit id joined with no separator.
 */
package admob;

import io.weldero.mobile.core.utils.LogUtils;

public abstract class LogMessages {
    public static void logMessage(String type, String adUnitId, LogUtils logUtils) {
        logUtils.d(type + adUnitId);
    }
}
