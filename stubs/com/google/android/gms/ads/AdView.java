// Stand-in for Google Mobile Ads (AdView): a banner view that loads by unit id and counts its impression once on screen.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * loadAd answers on the main looper: onAdLoaded, or onAdFailedToLoad for a "nofill" unit id. The impression (and
 * with it the paid event) comes once the loaded view is attached to a window. A click on the view is an ad click.
 */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;
    private String loadedAdUnitId;
    private boolean impressionDue;
    private boolean destroyed;
    private final AtomicInteger loadCount = new AtomicInteger();

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            AdListener listener = adListener;
            if (responseInfo != null && listener != null) StandIn.post(listener::onAdClicked);
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        // The unit id can be replaced here at any time, while the real AdView throws if it is set
        // a second time.
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        // The size can also be set again here, while the real AdView throws if it is set twice.
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest adRequest) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            throw new IllegalStateException("The ad unit ID must be set on AdView before loadAd is called.");
        }
        if (adSize == null) {
            throw new IllegalStateException("The ad size must be set on AdView before loadAd is called.");
        }
        final String unitId = adUnitId;
        final int load = loadCount.incrementAndGet();
        StandIn.post(() -> {
            // a newer load or destroy() supersedes this one
            if (destroyed || load != loadCount.get()) return;
            AdListener listener = adListener;
            if (StandIn.isNoFill(unitId)) {
                responseInfo = null;
                impressionDue = false;
                if (listener != null) listener.onAdFailedToLoad(StandIn.noFillError(unitId));
                return;
            }
            responseInfo = StandIn.responseFor(unitId, adRequest);
            loadedAdUnitId = unitId;
            impressionDue = true;
            if (listener != null) listener.onAdLoaded();
            if (isAttachedToWindow()) recordImpression();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        recordImpression();
    }

    private void recordImpression() {
        if (!impressionDue || destroyed) return;
        impressionDue = false;
        final String unitId = loadedAdUnitId;
        StandIn.post(() -> {
            OnPaidEventListener listener = onPaidEventListener;
            if (listener != null && !destroyed) listener.onPaidEvent(StandIn.impressionValue(unitId));
        });
    }

    /** No refresh runs here, so there is nothing to pause. */
    public void pause() {
    }

    public void destroy() {
        destroyed = true;
        loadCount.incrementAndGet();
        impressionDue = false;
        responseInfo = null;
        removeAllViews();
    }
}
