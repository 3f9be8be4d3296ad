// Stand-in for Prebid Mobile (GamBannerEventHandler): a banner's GAM side, loaded through the Google stand-in's AdView.
package org.prebid.mobile.eventhandlers;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import org.prebid.mobile.AdSize;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.interfaces.BannerEventHandler;
import org.prebid.mobile.rendering.bidding.interfaces.BannerEventListener;

/**
 * requestAdWithBid loads a GAM AdView with the bid's targeting. Loaded: APP_EVENT_RECEIVED when the Prebid line item
 * wins (GamTargeting.prebidWins), else LOADED (GAM's own ad); failed: NO_FILL with a bid, FAILED without. Each event
 * goes through onEvent, which tells the banner.
 */
public class GamBannerEventHandler implements BannerEventHandler {

    private final Context context;
    private final String gamAdUnitId;
    private final AdSize[] adSizes;
    private BannerEventListener listener;
    private AdView adView;
    private String lastError = "";

    public GamBannerEventHandler(Context context, String gamAdUnitId, AdSize... adSizes) {
        this.context = context;
        this.gamAdUnitId = gamAdUnitId;
        this.adSizes = adSizes == null ? new AdSize[0] : adSizes;
    }

    public void onEvent(AdEvent adEvent) {
        BannerEventListener l = listener;
        if (l == null || adEvent == null) {
            return;
        }
        switch (adEvent) {
            case LOADED:
                l.onAdServerWin(adView);
                break;
            case APP_EVENT_RECEIVED:
            case NO_FILL:
                l.onPrebidSdkWin();
                break;
            case FAILED:
                l.onAdFailed(new AdException(AdException.INTERNAL_ERROR, "GAM: " + lastError));
                break;
            case DISPLAYED:
            default:
                break;
        }
    }

    @Override
    public AdSize[] getAdSizeArray() {
        return adSizes;
    }

    @Override
    public void setBannerEventListener(BannerEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void requestAdWithBid(Bid bid) {
        destroyAdView();
        AdView view = new AdView(context);
        adView = view;
        view.setAdUnitId(gamAdUnitId);
        if (adSizes.length > 0) {
            // Only the first size is set in this stub, unlike the SDK's handler, which gives every
            // size to its Ad Manager view.
            view.setAdSize(new com.google.android.gms.ads.AdSize(adSizes[0].getWidth(), adSizes[0].getHeight()));
        }
        view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // In this stub the winner is picked by comparing prices, unlike the SDK's handler,
                // which waits for the app event that the Prebid creative sends through GAM.
                onEvent(GamTargeting.prebidWins(bid, gamAdUnitId) ? AdEvent.APP_EVENT_RECEIVED : AdEvent.LOADED);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                lastError = error == null ? "" : error.getMessage();
                onEvent(bid != null ? AdEvent.NO_FILL : AdEvent.FAILED);
            }

            @Override
            public void onAdClicked() {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        view.setOnPaidEventListener(adValue -> {
            if (listener != null) {
                listener.onPaidEvent(adValue);
            }
        });
        view.loadAd(GamTargeting.request(bid));
    }

    @Override
    public void destroy() {
        destroyAdView();
        listener = null;
    }

    private void destroyAdView() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }
}
