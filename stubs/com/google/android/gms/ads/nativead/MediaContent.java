// Stand-in for Google Mobile Ads (MediaContent): a native ad's main media.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public final class MediaContent {
    private final Drawable mainImage;
    private final float aspectRatio;
    private final boolean hasVideoContent;

    public MediaContent(Drawable mainImage, float aspectRatio, boolean hasVideoContent) {
        this.mainImage = mainImage;
        this.aspectRatio = aspectRatio;
        this.hasVideoContent = hasVideoContent;
    }

    public Drawable getMainImage() {
        return mainImage;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public boolean hasVideoContent() {
        return hasVideoContent;
    }
}
