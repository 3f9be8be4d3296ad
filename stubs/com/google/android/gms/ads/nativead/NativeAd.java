// Stand-in for Google Mobile Ads (NativeAd): a native ad whose assets follow from its unit id; no canned copy.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * headline = the unit id's "headline=" parameter, else the unit id itself; body, callToAction ("cta"), advertiser,
 * price, store, starRating ("rating"), icon (uri), image (uri), video ("true"/"1") and ratio come from parameters of
 * the same name and are null/empty/false/0 without them. The impression (and the paid event) comes once a
 * NativeAdView showing the ad is attached to a window; a click on one of its asset views is an ad click.
 */
public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static class Image {
        private final Drawable drawable;
        private final Uri uri;
        private final double scale;

        public Image(Drawable drawable, Uri uri, double scale) {
            this.drawable = drawable;
            this.uri = uri;
            this.scale = scale;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public Uri getUri() {
            return uri;
        }

        public double getScale() {
            return scale;
        }
    }

    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private final AdListener adListener;
    private final String headline;
    private final String body;
    private final String callToAction;
    private final String advertiser;
    private final String price;
    private final String store;
    private final Double starRating;
    private final Image icon;
    private final List<Image> images;
    private final MediaContent mediaContent;
    private OnPaidEventListener onPaidEventListener;
    private boolean impressionRecorded;
    private boolean destroyed;

    public NativeAd(String adUnitId, ResponseInfo responseInfo, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
        this.adListener = adListener;
        String h = StandIn.param(adUnitId, "headline");
        this.headline = h != null ? h : adUnitId;
        this.body = StandIn.param(adUnitId, "body");
        this.callToAction = StandIn.param(adUnitId, "cta");
        this.advertiser = StandIn.param(adUnitId, "advertiser");
        this.price = StandIn.param(adUnitId, "price");
        this.store = StandIn.param(adUnitId, "store");
        this.starRating = number(StandIn.param(adUnitId, "rating"));
        String iconUri = StandIn.param(adUnitId, "icon");
        // Icons and images here carry no drawable and a fixed scale of 1.0, whereas Google Mobile
        // Ads by default downloads each image asset and supplies its drawable.
        this.icon = iconUri != null ? new Image(null, Uri.parse(iconUri), 1.0) : null;
        List<Image> list = new ArrayList<>();
        String imageUri = StandIn.param(adUnitId, "image");
        if (imageUri != null) list.add(new Image(null, Uri.parse(imageUri), 1.0));
        this.images = Collections.unmodifiableList(list);
        String video = StandIn.param(adUnitId, "video");
        Double ratio = number(StandIn.param(adUnitId, "ratio"));
        this.mediaContent = new MediaContent(null, ratio != null ? ratio.floatValue() : 0f,
                "true".equalsIgnoreCase(video) || "1".equals(video));
    }

    private static Double number(String s) {
        if (s == null) return null;
        try {
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getPrice() {
        return price;
    }

    public String getStore() {
        return store;
    }

    public Double getStarRating() {
        return starRating;
    }

    public Image getIcon() {
        return icon;
    }

    public List<Image> getImages() {
        return images;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    /**
     * Only sets a flag, which stops later impressions, paid events and clicks; Google Mobile Ads'
     * destroy also releases the ad and its resources.
     */
    public void destroy() {
        destroyed = true;
    }

    void recordImpression() {
        if (destroyed || impressionRecorded) return;
        impressionRecorded = true;
        StandIn.post(() -> {
            OnPaidEventListener listener = onPaidEventListener;
            if (listener != null && !destroyed) listener.onPaidEvent(StandIn.impressionValue(adUnitId));
        });
    }

    void recordClick() {
        if (destroyed || adListener == null) return;
        StandIn.post(adListener::onAdClicked);
    }
}
