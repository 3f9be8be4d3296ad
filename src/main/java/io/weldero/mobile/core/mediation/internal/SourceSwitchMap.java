/*
 * Builds a lookup from each WeldeRoNativeAd.Source ordinal to a fixed case number from 1 to 11.
 * Each constant has its own try block, so a missing constant only leaves its slot at 0 and the
 * rest are still filled.
 */
package io.weldero.mobile.core.mediation.internal;

public abstract class SourceSwitchMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // The array is sized by the number of Source values, so any Source not listed below keeps
        // the default 0.
        int[] mapping = new int[WeldeRoNativeAd.Source.values().length];
        try {
            mapping[WeldeRoNativeAd.Source.ADMOB.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[WeldeRoNativeAd.Source.MAX.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[WeldeRoNativeAd.Source.PREBID.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[WeldeRoNativeAd.Source.FACEBOOK.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[WeldeRoNativeAd.Source.PANGLE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[WeldeRoNativeAd.Source.INMOBI.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[WeldeRoNativeAd.Source.VUNGLE.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[WeldeRoNativeAd.Source.MINTEGRAL.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[WeldeRoNativeAd.Source.APPODEAL.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[WeldeRoNativeAd.Source.YANDEX.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            // DIRECT is given the last number, 11. The case numbers follow the order written here,
            // not the order of the enum's ordinals.
            mapping[WeldeRoNativeAd.Source.DIRECT.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
