// Stand-in for Prebid Mobile (AdRequestInput): the bid request the parameter builders fill in.
package org.prebid.mobile.rendering.networking.parameters;

import org.prebid.mobile.rendering.models.openrtb.BidRequest;

public class AdRequestInput {

    private BidRequest bidRequest = new BidRequest();

    public BidRequest getBidRequest() {
        return bidRequest;
    }

    public void setBidRequest(BidRequest bidRequest) {
        this.bidRequest = bidRequest;
    }
}
