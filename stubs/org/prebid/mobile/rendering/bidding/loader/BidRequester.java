// Stand-in for Prebid Mobile (BidRequester): one bid request in flight; its answer comes on the main looper.
package org.prebid.mobile.rendering.bidding.loader;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

public class BidRequester {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    /** Runs the auction now and posts its answer; a null response is reported as "no bids". */
    public void startAdRequest(AdUnitConfiguration config, JSONObject nativeRequest, BidRequesterListener listener) {
        destroy();
        // The auction runs at once on the calling thread, and only its answer is posted, unlike
        // the SDK's requester, which sends the request to Prebid Server in the background.
        BidResponse response = Auction.run(config, nativeRequest);
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                if (pending != this) {
                    return;
                }
                pending = null;
                if (response != null) {
                    listener.onFetchCompleted(response);
                } else {
                    listener.onError(new AdException(AdException.NO_BIDS, "Response code 204 (no bids) for "
                            + config.getConfigId()));
                }
            }
        };
        pending = delivery;
        handler.post(delivery);
    }

    /** Drops the answer still in flight. */
    public void destroy() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
