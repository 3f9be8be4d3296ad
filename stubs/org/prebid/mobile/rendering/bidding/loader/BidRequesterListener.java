// Stand-in for Prebid Mobile (BidRequesterListener): the answer of one bid request.
package org.prebid.mobile.rendering.bidding.loader;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

public interface BidRequesterListener {

    /** A request is starting (before its answer is posted). */
    default void onRequestStarted() {
    }

    void onFetchCompleted(BidResponse response);

    void onError(AdException exception);
}
