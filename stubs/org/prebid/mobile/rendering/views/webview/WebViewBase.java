// Stand-in for Prebid Mobile (WebViewBase): the web view that renders an HTML / MRAID creative (loaded from data).
package org.prebid.mobile.rendering.views.webview;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import org.prebid.mobile.rendering.views.webview.mraid.BaseJSInterface;

public class WebViewBase extends WebView {

    private final String creative;
    private final BaseJSInterface mraidInterface;

    public WebViewBase(Context context, String creative) {
        super(context);
        this.creative = creative == null ? "" : creative;
        this.mraidInterface = new BaseJSInterface(this);
        loadDataWithBaseURL(null, this.creative, "text/html", "UTF-8", null);
    }

    /** True when the creative loads mraid.js. */
    public boolean isMRAID() {
        return creative.contains("mraid.js");
    }

    public BaseJSInterface getMRAIDInterface() {
        return mraidInterface;
    }

    public void detachFromParent() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }
}
