// Stand-in for AppLovin MAX (MaxNativeAd): the assets of a loaded native ad, made from its ad unit id (no network).
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.applovin.impl.StandIn;

/**
 * title = "title=" of the unit id, else the unit id before '?'; body, call to action, star rating = "body=", "cta=",
 * "rating=" (else none); advertiser = "advertiser=", else the network name. Icon and main image are solid-colour
 * drawables whose colour follows from the unit id; the media view shows the main image (1200x628).
 */
public class MaxNativeAd {

    private static final int MEDIA_WIDTH = 1200;
    private static final int MEDIA_HEIGHT = 628;
    private static final int ICON_SIZE = 128;

    private final String title;
    private final String body;
    private final String callToAction;
    private final String advertiser;
    private final Double starRating;
    private final MaxNativeAdImage icon;
    private final MaxNativeAdImage mainImage;
    private final View mediaView;

    /**
     * All assets are derived from the ad unit id alone, so every load of one unit id gives the
     * same title, texts and images, whereas the SDK fills them from the served ad's creative.
     */
    MaxNativeAd(Context context, String adUnitId) {
        String t = StandIn.param(adUnitId, "title");
        this.title = t != null ? t : StandIn.baseName(adUnitId);
        this.body = StandIn.param(adUnitId, "body");
        this.callToAction = StandIn.param(adUnitId, "cta");
        String a = StandIn.param(adUnitId, "advertiser");
        this.advertiser = a != null ? a : StandIn.networkName(adUnitId);
        Double rating = null;
        String r = StandIn.param(adUnitId, "rating");
        if (r != null) {
            try {
                rating = Double.valueOf(r.trim());
            } catch (NumberFormatException ignored) {
                // not a number: no rating
            }
        }
        this.starRating = rating;
        int colour = 0xFF000000 | (adUnitId == null ? 0 : adUnitId.hashCode() & 0xFFFFFF);
        this.icon = new MaxNativeAdImage(solid(colour, ICON_SIZE, ICON_SIZE));
        this.mainImage = new MaxNativeAdImage(solid(colour, MEDIA_WIDTH, MEDIA_HEIGHT));
        ImageView media = new ImageView(context);
        media.setAdjustViewBounds(true);
        media.setScaleType(ImageView.ScaleType.FIT_CENTER);
        media.setImageDrawable(mainImage.getDrawable());
        this.mediaView = media;
    }

    private static Drawable solid(int colour, int width, int height) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(colour);
        drawable.setSize(width, height);
        return drawable;
    }

    public String getTitle() {
        return title;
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

    public Double getStarRating() {
        return starRating;
    }

    public MaxNativeAdImage getIcon() {
        return icon;
    }

    public MaxNativeAdImage getMainImage() {
        return mainImage;
    }

    public View getMediaView() {
        return mediaView;
    }

    /** Width / height of the media. */
    public float getMediaContentAspectRatio() {
        // The ratio is fixed at 1200/628, about 1.91, in this stub; the SDK reports the aspect
        // ratio of the loaded ad's own media.
        return (float) MEDIA_WIDTH / MEDIA_HEIGHT;
    }

    public static class MaxNativeAdImage {
        private final Drawable drawable;

        MaxNativeAdImage(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        /** Null: the stand-in's images are drawables, never fetched from an address. */
        public Uri getUri() {
            return null;
        }
    }
}
