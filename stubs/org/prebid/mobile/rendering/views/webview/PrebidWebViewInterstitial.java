// Stand-in for Prebid Mobile (PrebidWebViewInterstitial): the creative view of an HTML interstitial.
package org.prebid.mobile.rendering.views.webview;

import android.content.Context;
import android.widget.FrameLayout;

public class PrebidWebViewInterstitial extends FrameLayout {

    private final WebViewBase webView;

    public PrebidWebViewInterstitial(Context context, WebViewBase webView) {
        super(context);
        this.webView = webView;
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WebViewBase getWebView() {
        return webView;
    }
}
