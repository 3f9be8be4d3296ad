/*
 * Holds four lookup tables, for AdFormat, NetType, BannerAdRequest.AdTag and NativeAdRequest.Type.
 * Each table maps an enum constant's ordinal to a case number starting at 1, and constants that
 * are not listed stay 0. All four are filled once, in order, in the static initializer. Each
 * assignment has its own try block, so a missing constant only leaves its own slot empty.
 */
package io.weldero.mobile.core.utils;

import io.weldero.mobile.core.base.BannerAdRequest;
import io.weldero.mobile.core.base.NativeAdRequest;
import io.weldero.mobile.core.models.AdFormat;
import io.weldero.mobile.core.models.NetType;

    public abstract class EnumSwitchMaps {
        public static final int[] $EnumSwitchMapping$0;
        public static final int[] $EnumSwitchMapping$1;
        public static final int[] $EnumSwitchMapping$2;
        public static final int[] $EnumSwitchMapping$3;

        static {
            // Seven ad formats are numbered 1 to 7 in the order written here. For example, if
            // Banner has ordinal 1, then formatMapping[1] becomes 2.
            int[] formatMapping = new int[AdFormat.values().length];
            try {
                formatMapping[AdFormat.Interstitial.ordinal()] = 1;
            } catch (NoSuchFieldError e) {}
            try {
                formatMapping[AdFormat.Banner.ordinal()] = 2;
            } catch (NoSuchFieldError e) {}
            try {
                formatMapping[AdFormat.App_Open.ordinal()] = 3;
            } catch (NoSuchFieldError e) {}
            try {
                formatMapping[AdFormat.Native.ordinal()] = 4;
            } catch (NoSuchFieldError e) {}
            try {
                formatMapping[AdFormat.Rewarded.ordinal()] = 5;
            } catch (NoSuchFieldError e) {}
            try {
                formatMapping[AdFormat.Video.ordinal()] = 6;
            } catch (NoSuchFieldError e) {}
            try {
                formatMapping[AdFormat.OfferWall.ordinal()] = 7;
            } catch (NoSuchFieldError e) {}
            $EnumSwitchMapping$0 = formatMapping;
            // Fifteen network types are numbered 1 to 15. Any NetType outside this list reads as
            // 0, which a lookup treats as no match.
            int[] netMapping = new int[NetType.values().length];
            try {
                netMapping[NetType.Admob.ordinal()] = 1;
            } catch (NoSuchFieldError e) {}
            try {
                netMapping[NetType.Fan.ordinal()] = 2;
            } catch (NoSuchFieldError e) {}
            try {
                netMapping[NetType.MAX.ordinal()] = 3;
            } catch (NoSuchFieldError e) {}
            try {
                netMapping[NetType.Pangle.ordinal()] = 4;
            } catch (NoSuchFieldError e) {}
            try {
                netMapping[NetType.Unity.ordinal()] = 5;
            } catch (NoSuchFieldError e) {}
            try {
                netMapping[NetType.ORTB.ordinal()] = 6;
            } catch (NoSuchFieldError e) {}
            try {
                netMapping[NetType.RTB.ordinal()] = 7;
            } catch (NoSuchFieldError e) {}
            try {
                netMapping[NetType.IMA.ordinal()] = 8;
            } catch (NoSuchFieldError e) {}
            try {
                netMapping[NetType.Appodeal.ordinal()] = 9;
            } catch (NoSuchFieldError e) {}
            try {
                netMapping[NetType.Outbrain.ordinal()] = 10;
            } catch (NoSuchFieldError e) {}
            try {
                netMapping[NetType.Vungle.ordinal()] = 11;
            } catch (NoSuchFieldError e) {}
            try {
                netMapping[NetType.Yandex.ordinal()] = 12;
            } catch (NoSuchFieldError e) {}
            try {
                netMapping[NetType.Mintegral.ordinal()] = 13;
            } catch (NoSuchFieldError e) {}
            try {
                netMapping[NetType.InMobi.ordinal()] = 14;
            } catch (NoSuchFieldError e) {}
            try {
                netMapping[NetType.Prebid.ordinal()] = 15;
            } catch (NoSuchFieldError e) {}
            $EnumSwitchMapping$1 = netMapping;
            // Medium is 1, Big is 2 and Full is 3 here, while AdTagSwitchMap numbers Big as 1 and
            // Medium as 2. Each table must therefore be read only with its own case numbers.
            int[] bannerTagMapping = new int[BannerAdRequest.AdTag.values().length];
            try {
                bannerTagMapping[BannerAdRequest.AdTag.Medium.ordinal()] = 1;
            } catch (NoSuchFieldError e) {}
            try {
                bannerTagMapping[BannerAdRequest.AdTag.Big.ordinal()] = 2;
            } catch (NoSuchFieldError e) {}
            try {
                bannerTagMapping[BannerAdRequest.AdTag.Full.ordinal()] = 3;
            } catch (NoSuchFieldError e) {}
            $EnumSwitchMapping$2 = bannerTagMapping;
            // The native types follow the same Medium, Big, Full numbering as the banner tags, but
            // the array is sized by NativeAdRequest.Type, not by the banner enum.
            int[] nativeTypeMapping = new int[NativeAdRequest.Type.values().length];
            try {
                nativeTypeMapping[NativeAdRequest.Type.Medium.ordinal()] = 1;
            } catch (NoSuchFieldError e) {}
            try {
                nativeTypeMapping[NativeAdRequest.Type.Big.ordinal()] = 2;
            } catch (NoSuchFieldError e) {}
            try {
                nativeTypeMapping[NativeAdRequest.Type.Full.ordinal()] = 3;
            } catch (NoSuchFieldError e) {}
            $EnumSwitchMapping$3 = nativeTypeMapping;
        }
    }
