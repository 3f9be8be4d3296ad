// Stand-in for Prebid Mobile (customised build: how it reaches its interstitial screens by name).
package org.prebid.mobile.api.rendering.interstitial;

import android.content.Context;
import android.view.View;

import org.prebid.mobile.LogUtil;
import org.prebid.mobile.api.rendering.CustomInterstitialView;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.views.interstitial.InterstitialManager;

/**
 * The build shows interstitials through classes that live in the app's source tree, in this package:
 * CustomInterstitialManager (HTML: displayAdViewInInterstitial starts InterstitialAdActivity) and
 * InterstitialVideoActivity.launch (video). They are looked up by name, so the stand-in compiles without them.
 */
final class ForkDisplay {

    private static final String TAG = "ForkDisplay";
    private static final String MANAGER = "org.prebid.mobile.api.rendering.interstitial.CustomInterstitialManager";
    private static final String VIDEO_ACTIVITY = "org.prebid.mobile.api.rendering.interstitial.InterstitialVideoActivity";

    private ForkDisplay() {
    }

    static InterstitialManager newManager() {
        try {
            return (InterstitialManager) Class.forName(MANAGER).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            LogUtil.error(TAG, "No " + MANAGER + ": " + e);
            return null;
        }
    }

    static boolean displayHtml(InterstitialManager manager, Context context, View view) {
        try {
            manager.getClass().getMethod("displayAdViewInInterstitial", Context.class, View.class)
                    .invoke(manager, context, view);
            return true;
        } catch (ReflectiveOperationException e) {
            LogUtil.error(TAG, "displayAdViewInInterstitial: " + e);
            return false;
        }
    }

    static boolean displayVideo(Context context, CustomInterstitialView view, InterstitialManager manager,
                                AdUnitConfiguration configuration) {
        try {
            Class.forName(VIDEO_ACTIVITY).getMethod("launch", Context.class, CustomInterstitialView.class,
                            InterstitialManager.class, AdUnitConfiguration.class, boolean.class, CustomInterstitialView.class)
                    .invoke(null, context, view, manager, configuration, false, view);
            return true;
        } catch (ReflectiveOperationException e) {
            LogUtil.error(TAG, "InterstitialVideoActivity.launch: " + e);
            return false;
        }
    }
}
