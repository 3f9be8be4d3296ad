// Stand-in for Google IMA (AdsRenderingSettings): rendering settings (none change the stand-in's behaviour).
package com.google.ads.interactivemedia.v3.api;

public final class AdsRenderingSettings {
    AdsRenderingSettings() {
    }
}
