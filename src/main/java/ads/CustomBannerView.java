/*
 * Banner view that keeps its owning ad and answers c() from that ad's type.
 */
package ads;

import android.content.Context;

import ortb.OrtbBannerAd;

import org.prebid.mobile.AdSize;
import org.prebid.mobile.api.rendering.BannerViewCustomMute;

public final class CustomBannerView extends BannerViewCustomMute {

    public final PrebidBannerAd host;

    public CustomBannerView(Context context, AdSize adSize, PrebidBannerAd host, String configId) {
        super(context, configId, adSize);
        this.host = host;
    }

    /**
     * True only when the host is an OrtbBannerAd; any other PrebidBannerAd gives false.
     */
    @Override
    public boolean c() {
        return host instanceof OrtbBannerAd;
    }
}
