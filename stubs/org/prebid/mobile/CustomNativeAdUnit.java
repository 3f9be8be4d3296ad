// Stand-in for Prebid Mobile (customised build: CustomNativeAdUnit): native bids cached for PrebidNativeAd.create.
package org.prebid.mobile;

import android.os.Bundle;

import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import org.prebid.mobile.admob.PrebidNativeAdapter;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.loader.BidRequester;
import org.prebid.mobile.rendering.bidding.loader.BidRequesterListener;

import java.util.Map;

/**
 * fetchDemand asks a native bid for the assets added; with a bid, b holds the cache id of its native response and
 * the targeting (hb_bidder, hb_pb, hb_size, hb_cache_id) goes into the ad object given: a Bundle, a GAM
 * AdManagerAdRequest (custom targeting), an AdMob AdRequest (its PrebidNativeAdapter extras) or a MaxNativeAdLoader
 * (local extra parameters). Without a bid, b is null and the answer is NO_BIDS. Before the answer, the owner given to
 * the constructor gets the bid response (null without a bid) in its public field "bidResponse", when it has one.
 */
public class CustomNativeAdUnit extends NativeAdUnit {

    /** Cache id of the last native bid, read by PrebidNativeAd.create; null without a bid. */
    public String b;

    private final Object owner;
    private final BidRequester requester = new BidRequester();

    public CustomNativeAdUnit(String configId, Object owner) {
        super(configId);
        this.owner = owner;
    }

    public void fetchDemand(Object adObject, OnCompleteListener listener) {
        requester.startAdRequest(configuration, getNativeRequest(), new BidRequesterListener() {
            @Override
            public void onFetchCompleted(BidResponse response) {
                Map<String, String> targeting = response.getTargeting();
                b = targeting.get("hb_cache_id");
                writeTargeting(adObject, targeting);
                handToOwner(response);
                if (listener != null) {
                    listener.onComplete(ResultCode.SUCCESS);
                }
            }

            @Override
            public void onError(AdException exception) {
                LogUtil.debug("CustomNativeAdUnit", exception.getMessage());
                b = null;
                handToOwner(null);
                if (listener != null) {
                    listener.onComplete(ResultCode.NO_BIDS);
                }
            }
        });
    }

    public void destroy() {
        requester.destroy();
    }

    private void handToOwner(BidResponse response) {
        if (owner == null) {
            return;
        }
        try {
            owner.getClass().getField("bidResponse").set(owner, response);
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            LogUtil.debug("CustomNativeAdUnit", "The owner takes no bidResponse: " + e);
        }
    }

    private static void writeTargeting(Object adObject, Map<String, String> targeting) {
        Bundle bundle = null;
        if (adObject instanceof Bundle) {
            bundle = (Bundle) adObject;
        } else if (adObject instanceof AdManagerAdRequest) {
            bundle = ((AdManagerAdRequest) adObject).getCustomTargeting();
        } else if (adObject instanceof AdRequest) {
            bundle = ((AdRequest) adObject).getNetworkExtrasBundle(PrebidNativeAdapter.class);
        } else if (adObject instanceof MaxNativeAdLoader) {
            for (Map.Entry<String, String> entry : targeting.entrySet()) {
                ((MaxNativeAdLoader) adObject).setLocalExtraParameter(entry.getKey(), entry.getValue());
            }
            return;
        }
        if (bundle != null) {
            for (Map.Entry<String, String> entry : targeting.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
    }
}
