// Stand-in for Prebid Mobile (InterstitialManagerMraidDelegate): MRAID expand / collapse for an interstitial manager.
package org.prebid.mobile.rendering.mraid.methods;

import android.view.View;

import org.prebid.mobile.rendering.models.internal.MraidEvent;
import org.prebid.mobile.rendering.views.webview.WebViewBase;

public interface InterstitialManagerMraidDelegate {

    boolean collapseMraid();

    void closeThroughJs(WebViewBase viewToClose);

    void displayPrebidWebViewForMraid(WebViewBase adBaseView, boolean isNewlyLoaded, MraidEvent mraidEvent);

    void displayViewInInterstitial(View adView, boolean addOldViewToBackStack, MraidEvent expandUrl,
                                   DisplayCompletionListener displayCompletionListener);

    void destroyMraidExpand();
}
