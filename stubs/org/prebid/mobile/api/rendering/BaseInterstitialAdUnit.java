// Stand-in for Prebid Mobile (customised build: the full-screen ad units' common part, a() b b() c c() d e j k).
package org.prebid.mobile.api.rendering;

import android.content.Context;

import org.prebid.mobile.LogUtil;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.interstitial.InterstitialController;
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRegister;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialEventHandler;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialEventListener;
import org.prebid.mobile.rendering.bidding.loader.BidRequesterListener;
import org.prebid.mobile.rendering.bidding.loader.CustomBidLoader;
import org.prebid.mobile.rendering.interstitial.DialogEventListener;
import org.prebid.mobile.rendering.interstitial.rewarded.Reward;
import org.prebid.mobile.rendering.networking.parameters.OrtbRequestBuilder;

/**
 * b() loads: the bid answer (on the main looper) goes to the event handler j, which answers with the bid (shown by
 * c() in the build's interstitial screens), the ad server's ad (shown by j) or a failure. The unit's events go to the
 * listener in the subclass's field k. a() is the build's hook telling an ORTB unit: each load builds its OpenRTB request
 * (OrtbRequestBuilder).
 */
public abstract class BaseInterstitialAdUnit {

    private enum State { IDLE, LOADING, READY_BID, READY_AD_SERVER, SHOWING }

    /** The ad unit configuration. */
    public final AdUnitConfiguration b = new AdUnitConfiguration();
    /** The bid loader. */
    public CustomBidLoader c;
    /** The last bid response; null without a bid. */
    public BidResponse d;
    /** The winning bid's creative and its show. */
    public InterstitialController e;
    /** The event handler (ad server side, or standalone). */
    public InterstitialEventHandler j;

    protected final Context context;
    private State state = State.IDLE;
    private boolean displayed;
    private boolean closed;

    protected BaseInterstitialAdUnit(Context context, String configId, InterstitialEventHandler eventHandler) {
        this.context = context;
        b.setConfigId(configId);
        j = eventHandler;
        j.setInterstitialEventListener(new HandlerListener());
        c = new CustomBidLoader(b, new LoaderListener(), false);
        PrebidMobilePluginRegister.getInstance().registerEventListener(this, b.getFingerprint());
    }

    /** Hook of the customised build: true for an ORTB unit. */
    public boolean a() {
        return false;
    }

    /** Loads. */
    public void b() {
        if (c == null) {
            LogUtil.error("InterstitialAdUnit", "load: Failed. The unit is destroyed.");
            return;
        }
        if (state == State.LOADING) {
            LogUtil.debug("InterstitialAdUnit", "load: Skipped. Loading is in progress.");
            return;
        }
        if (a()) {
            OrtbRequestBuilder.build(context, b);
        }
        state = State.LOADING;
        c.c();
    }

    /** Shows the loaded ad. */
    public void c() {
        if (state == State.READY_AD_SERVER && j != null) {
            state = State.SHOWING;
            j.show();
        } else if (state == State.READY_BID && e != null) {
            state = State.SHOWING;
            displayed = false;
            closed = false;
            if (!e.show()) {
                state = State.READY_BID;
                notifyFailed(new AdException(AdException.INTERNAL_ERROR, "The interstitial screen could not be started"));
            }
        } else {
            LogUtil.error("InterstitialAdUnit", "show: Failed. No ad is loaded.");
        }
    }

    protected void onBidResponse(BidResponse response) {
    }

    protected abstract void notifyLoaded();

    protected abstract void notifyFailed(AdException exception);

    protected abstract void notifyDisplayed();

    protected abstract void notifyClicked();

    protected abstract void notifyClosed();

    protected void notifyReward(Reward reward) {
    }

    /** The video played to its end in the unit's own screen. */
    protected void onCompleted() {
    }

    private class LoaderListener implements BidRequesterListener {

        @Override
        public void onFetchCompleted(BidResponse response) {
            d = response;
            onBidResponse(response);
            if (j != null) {
                j.requestAdWithBid(response.getWinningBid());
            }
        }

        @Override
        public void onError(AdException exception) {
            d = null;
            if (j != null) {
                j.requestAdWithBid(null);
            } else {
                state = State.IDLE;
                notifyFailed(exception);
            }
        }
    }

    private class HandlerListener implements InterstitialEventListener, DialogEventListener {

        @Override
        public void onPrebidSdkWin() {
            if (d == null || d.getWinningBid() == null) {
                onAdFailed(new AdException(AdException.NO_BIDS, "No bid to show"));
                return;
            }
            if (e != null) {
                e.destroy();
            }
            e = new InterstitialController(context, b, d.getWinningBid(), this);
            state = State.READY_BID;
            notifyLoaded();
        }

        @Override
        public void onAdServerWin() {
            state = State.READY_AD_SERVER;
            notifyLoaded();
        }

        @Override
        public void onAdFailed(AdException exception) {
            state = State.IDLE;
            notifyFailed(exception);
        }

        @Override
        public void onAdDisplayed() {
            notifyDisplayed();
        }

        @Override
        public void onAdClicked() {
            notifyClicked();
        }

        @Override
        public void onAdClosed() {
            state = State.IDLE;
            notifyClosed();
        }

        @Override
        public void onUserEarnedReward(Reward reward) {
            notifyReward(reward);
        }

        /** Events of the unit's own screens; SHOWN and CLOSED count once per show. */
        @Override
        public void onEvent(EventType eventType) {
            if (eventType == null) {
                return;
            }
            switch (eventType) {
                case SHOWN:
                    if (!displayed) {
                        displayed = true;
                        notifyDisplayed();
                    }
                    break;
                case CLICKED:
                    notifyClicked();
                    break;
                case COMPLETED:
                    onCompleted();
                    break;
                case CLOSED:
                    if (!closed) {
                        closed = true;
                        state = State.IDLE;
                        notifyClosed();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
