package ad.banner;

import io.weldero.mobile.core.base.AdRequest;
import io.weldero.mobile.core.interfaces.AdShowedListener;

public final class NativeAdHideListener implements AdHideCallback {
    public final DirectRewardAd owner;
    public final AdRequest request;

    public NativeAdHideListener(DirectRewardAd owner, AdRequest request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void onAdHide() {
        // The owner's hide bookkeeping runs before the app listener, which is optional and is
        // always passed null.
        owner.updateWhenAdHide(request);
        AdShowedListener adShowedListener = owner.getAdShowedListener();
        if (adShowedListener != null) {
            adShowedListener.onAdHide(null);
        }
    }
}
