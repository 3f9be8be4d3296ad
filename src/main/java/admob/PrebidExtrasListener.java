/*
 * Subclasses Prebid's AdMob rewarded mediation helper so that each bid response passed to
 * setResponseToLocalExtras is also stored on the owner's partnerHelper before Prebid handles it.
 */
package admob;

import android.os.Bundle;

import io.weldero.mobile.core.utils.LogUtils;

import org.prebid.mobile.admob.AdMobMediationRewardedUtils;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

/**
 * Keeps the latest bid response on the rewarded owner while Prebid sets its local extras.
 */
public final class PrebidExtrasListener extends AdMobMediationRewardedUtils {

    public final AdmobRewardAd owner;

    public PrebidExtrasListener(Bundle bundle, AdmobRewardAd owner) {
        // The bundle goes to Prebid's helper unchanged; owner is assigned after the superclass is
        // constructed.
        super(bundle);
        this.owner = owner;
    }

    @Override
    public void setResponseToLocalExtras(BidResponse bidResponse) {
        // Store the bid response on the partner helper before handing it to Prebid
        LogUtils.INSTANCE.d("updateBidResponse");
        owner.partnerHelper.bidResponse = bidResponse;
        // The owner copy is written first, so a null response also clears the stored one.
        super.setResponseToLocalExtras(bidResponse);
    }
}
