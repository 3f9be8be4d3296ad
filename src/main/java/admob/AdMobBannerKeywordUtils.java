/*
 * Extends Prebid's AdMob banner mediation helper so each bid response is also recorded on the
 * owning banner ad's partner info. Keyword updates go to the superclass first and are then logged
 * entry by entry.
 */
package admob;

import android.os.Bundle;

import com.google.android.gms.ads.AdView;

import io.weldero.mobile.core.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.prebid.mobile.admob.AdMobMediationBannerUtils;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

public final class AdMobBannerKeywordUtils extends AdMobMediationBannerUtils {

    public final AdmobBannerAd holder;

    public AdMobBannerKeywordUtils(Bundle bundle, AdmobBannerAd holder, AdView adView) {
        super(bundle, adView);
        this.holder = holder;
    }

    @Override
    public void setResponseToLocalExtras(BidResponse bidResponse) {
        // Logs the raw response JSON, or the text null when the response is absent.
        LogUtils.INSTANCE.d("response admob: " + ((bidResponse != null ? bidResponse.getResponseJson() : null)));
        // Store the bid response on the partner info before handing it to Prebid
        LogUtils.INSTANCE.d("updateBidResponse");
        // A null response is written as well, overwriting the previous value.
        holder.partnerInfo.bidResponse = bidResponse;
        super.setResponseToLocalExtras(bidResponse);
    }

    @Override
    public void handleKeywordsUpdate(HashMap<String, String> keywords) {
        super.handleKeywordsUpdate(keywords);
        // A null or empty map has already been handed to the superclass by this point; returning
        // here only skips the key and value logging.
        if (keywords == null || keywords.isEmpty()) {
            LogUtils.INSTANCE.d("handleKeywordsUpdate: keywords empty or null");
            return;
        }
        for (Map.Entry<String, String> entry : keywords.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            LogUtils.INSTANCE.d("handleKeywordsUpdate admob: key=" + key + ", value=" + value);
        }
    }
}
