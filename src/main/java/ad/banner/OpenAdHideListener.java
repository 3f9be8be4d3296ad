/*
 * Hide callback for a direct open ad: when the ad hides, it passes the request it was built with
 * to the owner's hide handling.
 */
package ad.banner;

import io.weldero.mobile.core.base.AdRequest;

public final class OpenAdHideListener implements AdHideCallback {
    public final DirectOpenAd owner;
    public final AdRequest request;

    public OpenAdHideListener(DirectOpenAd owner, AdRequest request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void onAdHide() {
        // The owner's hide bookkeeping also tells the app listener.
        owner.updateWhenAdHide(request);
    }
}
