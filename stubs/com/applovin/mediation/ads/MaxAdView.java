// Stand-in for AppLovin MAX (MaxAdView): banner/MREC view; loads on the main looper, displayed once loaded and on screen.
package com.applovin.mediation.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.impl.StandIn;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A loaded ad shows as a line of text naming the unit and its network. It counts as displayed (onAdDisplayed, then
 * the revenue) when the view is attached to a window with a loaded ad that was not displayed yet. A click on the view
 * reports onAdClicked. The stand-in never refreshes on its own.
 */
public class MaxAdView extends FrameLayout {

    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, String> extraParameters = new HashMap<>();
    private final Map<String, Object> localExtraParameters = Collections.synchronizedMap(new HashMap<>());
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;
    private boolean displayed;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Context context) {
        this(adUnitId, MaxAdFormat.BANNER, context);
    }

    public MaxAdView(String adUnitId, MaxAdFormat format, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.format = format;
        setOnClickListener(v -> {
            if (ad != null && listener != null) {
                listener.onAdClicked(ad);
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    /**
     * Extra parameters only appear in the stopAutoRefresh log here, whereas real MAX reads keys
     * such as adaptive_banner from them.
     */
    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    /** Nothing to stop: the stand-in loads only when loadAd is called. */
    public void stopAutoRefresh() {
        StandIn.log(getContext(), "MaxAdView " + format + " auto refresh stopped " + extraParameters);
    }

    /**
     * Real MAX requests the ad from its ad server and renders the creative. Here, the ad unit id
     * text decides fill, network and revenue, and the view shows only a line of text.
     */
    public void loadAd() {
        StandIn.post(() -> {
            if (destroyed) {
                return;
            }
            if (StandIn.isNoFill(adUnitId)) {
                StandIn.log(getContext(), "MaxAdView " + format + " no fill for " + adUnitId);
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, StandIn.noFill());
                }
                return;
            }
            ad = StandIn.newAd(adUnitId, null, StandIn.takeBid(localExtraParameters));
            displayed = false;
            removeAllViews();
            TextView content = new TextView(getContext());
            content.setGravity(Gravity.CENTER);
            content.setText(StandIn.baseName(adUnitId) + " - " + ad.getNetworkName());
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            StandIn.log(getContext(), "MaxAdView " + format + " loaded " + ad);
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
            if (isAttachedToWindow()) {
                StandIn.post(this::display);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ad != null && !displayed && !destroyed) {
            StandIn.post(this::display);
        }
    }

    private void display() {
        final MaxAd shown = ad;
        if (shown == null || displayed || destroyed) {
            return;
        }
        displayed = true;
        if (listener != null) {
            listener.onAdDisplayed(shown);
        }
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(shown);
        }
    }

    public void destroy() {
        destroyed = true;
        ad = null;
        removeAllViews();
    }
}
