// Stand-in for Prebid Mobile (OnFetchCompleteListener): the answer of a mediation unit's fetchDemand.
package org.prebid.mobile.api.mediation;

import org.prebid.mobile.api.data.FetchDemandResult;

public interface OnFetchCompleteListener {

    void onComplete(FetchDemandResult result);
}
