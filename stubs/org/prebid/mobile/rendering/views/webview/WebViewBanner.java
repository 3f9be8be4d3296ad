// Stand-in for Prebid Mobile (WebViewBanner): a creative web view placed in a banner or an interstitial.
package org.prebid.mobile.rendering.views.webview;

import android.content.Context;

import org.prebid.mobile.rendering.models.internal.MraidEvent;

public class WebViewBanner extends WebViewBase {

    public WebViewBanner(Context context, String creative) {
        super(context, creative);
    }

    /** The last MRAID command of the creative: always null, the stand-in's creatives send none. */
    public MraidEvent getMraidEvent() {
        return null;
    }
}
