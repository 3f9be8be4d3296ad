// Stand-in for Prebid Mobile (customised build: BannerViewCustomMute, the banner view with fields a b d e g i p).
package org.prebid.mobile.api.rendering;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

import org.prebid.mobile.AdSize;
import org.prebid.mobile.api.data.AdUnitFormat;
import org.prebid.mobile.api.data.VideoPlacementType;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRegister;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.interfaces.BannerEventHandler;
import org.prebid.mobile.rendering.bidding.interfaces.BannerEventListener;
import org.prebid.mobile.rendering.bidding.loader.BidRequesterListener;
import org.prebid.mobile.rendering.bidding.loader.CustomBidLoader;
import org.prebid.mobile.rendering.networking.parameters.OrtbRequestBuilder;
import org.prebid.mobile.rendering.utils.broadcasts.ScreenStateReceiver;
import org.prebid.mobile.rendering.views.DisplayView;

import java.util.EnumSet;

/**
 * e.c() loads: the bid answer comes on the main looper. Without an event handler (b) a bid is shown at once in the
 * display view d and the listener's a(banner) follows; no bid gives onAdFailed. With an event handler the ad server is
 * asked (with the bid's targeting, or none): its answer shows the bid or the ad server's own view, or fails. A tap on
 * the creative gives onAdClicked; the ad server's paid events go to the paid event listener. i is true while loading.
 * c() is the build's hook telling an ORTB banner: each load builds its OpenRTB request (OrtbRequestBuilder).
 */
public class BannerViewCustomMute extends FrameLayout {

    /** The ad unit configuration. */
    public final AdUnitConfiguration a = new AdUnitConfiguration();
    /** The ad server event handler; null without one. */
    public BannerEventHandler b;
    /** The view showing the winning bid. */
    public DisplayView d;
    /** The bid loader. */
    public CustomBidLoader e;
    /** Screen on/off receiver, registered while the banner lives. */
    public final ScreenStateReceiver g = new ScreenStateReceiver();
    /** True while a load is in progress. */
    public boolean i;
    /** The banner listener. */
    public BannerViewCustomMuteListener p;

    private BidResponse bidResponse;
    private OnPaidEventListener paidEventListener;

    public BannerViewCustomMute(Context context, String configId, AdSize size) {
        super(context);
        init(configId, new AdSize[]{size});
    }

    public BannerViewCustomMute(Context context, String configId, BannerEventHandler eventHandler) {
        super(context);
        b = eventHandler;
        init(configId, eventHandler == null ? new AdSize[0] : eventHandler.getAdSizeArray());
        if (eventHandler != null) {
            eventHandler.setBannerEventListener(new HandlerListener());
        }
    }

    private void init(String configId, AdSize[] sizes) {
        a.setConfigId(configId);
        a.setAdFormats(EnumSet.of(AdUnitFormat.BANNER));
        if (sizes != null) {
            for (AdSize size : sizes) {
                a.addSize(size);
            }
        }
        e = new CustomBidLoader(a, new LoaderListener(), true);
        g.register(getContext());
        PrebidMobilePluginRegister.getInstance().registerEventListener(this, a.getFingerprint());
    }

    /** Hook of the customised build: true for an ORTB banner. */
    public boolean c() {
        return false;
    }

    public BidResponse getBidResponse() {
        return bidResponse;
    }

    public void setBannerListener(BannerViewCustomMuteListener listener) {
        p = listener;
    }

    public void setPaidEventListener(OnPaidEventListener listener) {
        paidEventListener = listener;
    }

    public void setVideoPlacementType(VideoPlacementType placementType) {
        a.setPlacementType(placementType);
        if (placementType != null) {
            a.setAdFormats(EnumSet.of(AdUnitFormat.VIDEO));
        }
    }

    public void setImpOrtbConfig(String impOrtbConfig) {
        a.setImpOrtbConfig(impOrtbConfig);
    }

    public void setScreen(String screen) {
        a.setScreen(screen);
    }

    private void showBid() {
        if (bidResponse == null || bidResponse.getWinningBid() == null) {
            failed(new AdException(AdException.NO_BIDS, "No bid to show"));
            return;
        }
        clearContent();
        d = new DisplayView(getContext(), bidResponse.getWinningBid(), v -> {
            if (p != null) {
                p.onAdClicked();
            }
        });
        addView(d, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loaded();
    }

    private void showAdServerView(View adView) {
        clearContent();
        if (adView != null) {
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            addView(adView);
        }
        loaded();
    }

    private void clearContent() {
        if (d != null) {
            d.destroy();
            d = null;
        }
        removeAllViews();
    }

    private void loaded() {
        i = false;
        if (p != null) {
            p.a(this);
        }
    }

    private void failed(AdException exception) {
        i = false;
        if (p != null) {
            p.onAdFailed(exception);
        }
    }

    private class LoaderListener implements BidRequesterListener {

        @Override
        public void onRequestStarted() {
            i = true;
            if (c()) {
                OrtbRequestBuilder.build(getContext(), a);
            }
        }

        @Override
        public void onFetchCompleted(BidResponse response) {
            bidResponse = response;
            if (b != null) {
                b.requestAdWithBid(response.getWinningBid());
            } else {
                showBid();
            }
        }

        @Override
        public void onError(AdException exception) {
            bidResponse = null;
            if (b != null) {
                b.requestAdWithBid(null);
            } else {
                failed(exception);
            }
        }
    }

    private class HandlerListener implements BannerEventListener {

        @Override
        public void onPrebidSdkWin() {
            showBid();
        }

        @Override
        public void onAdServerWin(View adView) {
            showAdServerView(adView);
        }

        @Override
        public void onAdFailed(AdException exception) {
            failed(exception);
        }

        @Override
        public void onAdClicked() {
            if (p != null) {
                p.onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            if (p != null) {
                p.onAdClosed();
            }
        }

        @Override
        public void onPaidEvent(AdValue adValue) {
            if (paidEventListener != null) {
                paidEventListener.onPaidEvent(adValue);
            }
        }
    }
}
