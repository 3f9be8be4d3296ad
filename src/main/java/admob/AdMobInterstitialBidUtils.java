/*
 * Extends Prebid's AdMob interstitial mediation helper so each bid response is recorded on the
 * owning interstitial's partner info before the superclass processes it.
 */
package admob;

import android.os.Bundle;

import io.weldero.mobile.core.utils.LogUtils;

import org.prebid.mobile.admob.AdMobMediationInterstitialUtils;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

public final class AdMobInterstitialBidUtils extends AdMobMediationInterstitialUtils {

    public final AdmobInterstitialAd owner;

    public AdMobInterstitialBidUtils(Bundle bundle, AdmobInterstitialAd owner) {
        super(bundle);
        this.owner = owner;
    }

    @Override
    public void setResponseToLocalExtras(BidResponse bidResponse) {
        // Store the bid response on the partner info before handing it to Prebid
        LogUtils.INSTANCE.d("updateBidResponse");
        // Null responses are stored as well, overwriting the previous value.
        owner.partnerInfo.bidResponse = bidResponse;
        super.setResponseToLocalExtras(bidResponse);
    }
}
