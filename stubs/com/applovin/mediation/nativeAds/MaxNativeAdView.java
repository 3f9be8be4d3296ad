// Stand-in for AppLovin MAX (MaxNativeAdView): view inflated from a MaxNativeAdViewBinder, filled by MaxNativeAdLoader.render.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;

public class MaxNativeAdView extends FrameLayout {

    private final View titleTextView;
    private final View bodyTextView;
    private final View advertiserTextView;
    private final View iconImageView;
    private final View mediaContentViewGroup;
    private final View callToActionButton;
    private MaxAd renderedAd;
    private MaxNativeAdLoader loader;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        LayoutInflater.from(context).inflate(binder.layoutId, this, true);
        titleTextView = findViewById(binder.titleTextViewId);
        bodyTextView = findViewById(binder.bodyTextViewId);
        advertiserTextView = findViewById(binder.advertiserTextViewId);
        iconImageView = findViewById(binder.iconImageViewId);
        mediaContentViewGroup = findViewById(binder.mediaContentViewGroupId);
        callToActionButton = findViewById(binder.callToActionButtonId);
    }

    /** Fills the bound views with the ad's assets; the ad counts as displayed once this view is on screen. */
    void render(MaxAd ad, MaxNativeAdLoader loader) {
        MaxNativeAd nativeAd = ad.getNativeAd();
        setText(titleTextView, nativeAd.getTitle());
        setText(bodyTextView, nativeAd.getBody());
        setText(advertiserTextView, nativeAd.getAdvertiser());
        setText(callToActionButton, nativeAd.getCallToAction());
        if (iconImageView instanceof ImageView) {
            MaxNativeAd.MaxNativeAdImage icon = nativeAd.getIcon();
            ((ImageView) iconImageView).setImageDrawable(icon != null ? icon.getDrawable() : null);
        }
        if (mediaContentViewGroup instanceof ViewGroup) {
            ViewGroup media = (ViewGroup) mediaContentViewGroup;
            media.removeAllViews();
            View mediaView = nativeAd.getMediaView();
            if (mediaView != null) {
                if (mediaView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mediaView.getParent()).removeView(mediaView);
                }
                media.addView(mediaView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        View[] clickable = {titleTextView, bodyTextView, advertiserTextView, iconImageView, mediaContentViewGroup,
                callToActionButton};
        for (View view : clickable) {
            if (view != null) {
                view.setOnClickListener(v -> loader.clicked(ad));
            }
        }
        this.renderedAd = ad;
        this.loader = loader;
        if (isAttachedToWindow()) {
            loader.displayed(ad);
        }
    }

    private static void setText(View view, String text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
            view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loader != null && renderedAd != null) {
            loader.displayed(renderedAd);
        }
    }
}
