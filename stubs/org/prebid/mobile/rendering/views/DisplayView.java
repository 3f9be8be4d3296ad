// Stand-in for Prebid Mobile (DisplayView): shows a winning bid's creative (HTML in a web view, VAST in a VideoView).
package org.prebid.mobile.rendering.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.prebid.mobile.api.rendering.VideoView;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.views.webview.WebViewBanner;

/** A tap on the creative calls the click listener. */
public class DisplayView extends FrameLayout {

    private View creativeView;

    public DisplayView(Context context, Bid bid, View.OnClickListener onClick) {
        super(context);
        String type = bid.getPrebid() == null ? "banner" : bid.getPrebid().getType();
        creativeView = "video".equals(type) ? new VideoView(context, bid.getAdm()) : new WebViewBanner(context, bid.getAdm());
        creativeView.setOnClickListener(onClick);
        addView(creativeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void destroy() {
        removeAllViews();
        if (creativeView instanceof WebViewBanner) {
            ((WebViewBanner) creativeView).destroy();
        }
        creativeView = null;
    }
}
