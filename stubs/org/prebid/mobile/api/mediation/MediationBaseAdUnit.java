// Stand-in for Prebid Mobile (MediationBaseAdUnit): fetches a bid and gives it to the mediation delegate.
package org.prebid.mobile.api.mediation;

import android.content.Context;

import org.prebid.mobile.api.data.FetchDemandResult;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.loader.BidRequesterListener;
import org.prebid.mobile.rendering.bidding.loader.CustomBidLoader;

import java.util.HashMap;

/**
 * fetchDemand answers on the main looper: with a bid, the delegate gets the response and its targeting, then
 * SUCCESS; without, the delegate gets null and empty targeting (clearing what an earlier bid left), then NO_BIDS.
 */
public abstract class MediationBaseAdUnit {

    protected final Context context;
    protected final AdUnitConfiguration configuration = new AdUnitConfiguration();
    protected final PrebidMediationDelegate delegate;
    protected final CustomBidLoader bidLoader;
    private OnFetchCompleteListener listener;

    protected MediationBaseAdUnit(Context context, String configId, PrebidMediationDelegate delegate, boolean refreshes) {
        this.context = context;
        this.delegate = delegate;
        configuration.setConfigId(configId);
        bidLoader = new CustomBidLoader(configuration, new BidRequesterListener() {
            @Override
            public void onFetchCompleted(BidResponse response) {
                if (MediationBaseAdUnit.this.delegate != null) {
                    MediationBaseAdUnit.this.delegate.setResponseToLocalExtras(response);
                    MediationBaseAdUnit.this.delegate.handleKeywordsUpdate(response.getTargeting());
                }
                if (listener != null) {
                    listener.onComplete(FetchDemandResult.SUCCESS);
                }
            }

            @Override
            public void onError(AdException exception) {
                if (MediationBaseAdUnit.this.delegate != null) {
                    MediationBaseAdUnit.this.delegate.setResponseToLocalExtras(null);
                    MediationBaseAdUnit.this.delegate.handleKeywordsUpdate(new HashMap<>());
                }
                if (listener != null) {
                    listener.onComplete(FetchDemandResult.NO_BIDS);
                }
            }
        }, refreshes);
    }

    public void fetchDemand(OnFetchCompleteListener listener) {
        this.listener = listener;
        bidLoader.c();
    }
}
