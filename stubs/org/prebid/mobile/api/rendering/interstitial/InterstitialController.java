// Stand-in for Prebid Mobile (InterstitialController): the winning bid's creative of a full-screen unit, and its show.
package org.prebid.mobile.api.rendering.interstitial;

import android.app.Activity;
import android.content.Context;

import org.prebid.mobile.api.rendering.CustomInterstitialView;
import org.prebid.mobile.api.rendering.VideoView;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.interstitial.DialogEventListener;
import org.prebid.mobile.rendering.views.webview.PrebidWebViewInterstitial;
import org.prebid.mobile.rendering.views.webview.WebViewBanner;

/**
 * A video bid (VAST) is shown by InterstitialVideoActivity, an HTML bid by InterstitialAdActivity (through the
 * manager; it needs an Activity context); the screens' events reach the listener given.
 */
public class InterstitialController {

    private final Context context;
    private final AdUnitConfiguration configuration;
    private final boolean video;
    private CustomInterstitialView view;

    public InterstitialController(Context context, AdUnitConfiguration configuration, Bid bid, DialogEventListener events) {
        this.context = context;
        this.configuration = configuration;
        this.video = bid.getPrebid() != null && "video".equals(bid.getPrebid().getType());
        if (video) {
            view = new CustomInterstitialView(context, new VideoView(context, bid.getAdm()), events);
        } else {
            WebViewBanner webView = new WebViewBanner(context, bid.getAdm());
            view = new CustomInterstitialView(context, new PrebidWebViewInterstitial(context, webView), events);
        }
    }

    /** False when there is nothing to show (or the controller is destroyed). */
    public boolean show() {
        if (view == null || (!video && !(context instanceof Activity))) {
            return false;
        }
        // The build shows interstitials through the app's own classes in this package.
        CustomInterstitialManager manager = new CustomInterstitialManager();
        manager.configureInterstitialProperties(configuration);
        if (video) {
            InterstitialVideoActivity.launch(context, view, manager, configuration, false, view);
        } else {
            manager.displayAdViewInInterstitial(context, view);
        }
        manager.show();
        return true;
    }

    public void destroy() {
        view = null;
    }
}
