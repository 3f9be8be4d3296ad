// Stand-in for Google IMA (ImaSdkSettings): SDK settings (none change the stand-in's behaviour).
package com.google.ads.interactivemedia.v3.api;

public final class ImaSdkSettings {
    ImaSdkSettings() {
    }
}
