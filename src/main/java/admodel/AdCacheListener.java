/*
 * Records each cache change from a BaseAd on the shared AdNetLoader by reading and writing its
 * cachedAd, deferred and pendingRequest fields. When the loader was marked deferred, the waiting
 * request's listener is told whether an ad arrived, and then the request is cleared.
 */
package admodel;

import io.weldero.mobile.core.base.AdRequest;
import io.weldero.mobile.core.base.BaseAd;
import io.weldero.mobile.core.interfaces.AdLoaderListener;
import io.weldero.mobile.core.models.ErrorCode;

public final class AdCacheListener implements BaseAd.CacheListener {
    public final AdNetLoader loader;

    public AdCacheListener(AdNetLoader adNetLoader) {
        this.loader = adNetLoader;
    }

    /**
     * The deferred flag is read before it is overwritten, so a request is answered by the change
     * after the one that set the flag. A null ad reports LOADED_ERROR and a non-null ad reports
     * onLoaded. A missing request or listener just skips the call.
     */
    @Override
    public final void onCacheChange(BaseAd baseAd, boolean deferred) {
        AdNetLoader adNetLoader = this.loader;
        adNetLoader.cachedAd = baseAd;
        if (adNetLoader.deferred) {
            if (baseAd == null) {
                AdRequest adRequest = adNetLoader.pendingRequest;
                if (adRequest != null) {
                    AdLoaderListener callback = adRequest.getAdLoaderListener();
                    if (callback != null) {
                        callback.onError(ErrorCode.LOADED_ERROR);
                    }
                }
            } else {
                AdRequest adRequest = adNetLoader.pendingRequest;
                if (adRequest != null) {
                    AdLoaderListener callback = adRequest.getAdLoaderListener();
                    if (callback != null) {
                        callback.onLoaded();
                    }
                }
            }
            // Cleared on both paths so the same request cannot be answered a second time.
            adNetLoader.pendingRequest = null;
        }
        adNetLoader.deferred = deferred;
    }
}
