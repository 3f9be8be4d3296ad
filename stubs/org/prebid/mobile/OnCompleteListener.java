// Stand-in for Prebid Mobile (OnCompleteListener): the answer of CustomNativeAdUnit.fetchDemand.
package org.prebid.mobile;

public interface OnCompleteListener {

    void onComplete(ResultCode resultCode);
}
