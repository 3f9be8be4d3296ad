// Stand-in for Prebid Mobile (customised build: CustomInterstitialView): holds an interstitial's creative view.
package org.prebid.mobile.api.rendering;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.prebid.mobile.rendering.interstitial.DialogEventListener;

/**
 * The creative is a PrebidWebViewInterstitial (HTML) or a VideoView (VAST). The full-screen views that show it report
 * their events (SHOWN, CLICKED, COMPLETED, CLOSED) to it, and it passes them to its owner (the ad unit).
 */
public class CustomInterstitialView extends FrameLayout implements DialogEventListener {

    private final View creativeView;
    private final DialogEventListener owner;

    public CustomInterstitialView(Context context, View creativeView, DialogEventListener owner) {
        super(context);
        this.creativeView = creativeView;
        this.owner = owner;
        if (creativeView != null) {
            addView(creativeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public View getCreativeView() {
        return creativeView;
    }

    @Override
    public void onEvent(EventType eventType) {
        if (owner != null) {
            owner.onEvent(eventType);
        }
    }
}
