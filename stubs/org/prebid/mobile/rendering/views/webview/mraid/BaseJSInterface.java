// Stand-in for Prebid Mobile (BaseJSInterface): the MRAID bridge of a creative web view.
package org.prebid.mobile.rendering.views.webview.mraid;

import org.prebid.mobile.rendering.views.webview.WebViewBase;

public class BaseJSInterface {

    private final WebViewBase webView;
    private String state = "loading";

    public BaseJSInterface(WebViewBase webView) {
        this.webView = webView;
    }

    /** Sets the MRAID state ("default", "expanded", "hidden"...) and tells the creative. */
    public void onStateChange(String state) {
        this.state = state;
        if (webView.isMRAID()) {
            webView.evaluateJavascript("mraid.onStateChange('" + state + "');", null);
        }
    }
}
