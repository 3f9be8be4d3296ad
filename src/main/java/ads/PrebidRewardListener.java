/*
 * Turns the rewarded rendering unit's callbacks into PrebidRewardAd's lifecycle updates. Loads
 * feed the partner bidder outside GAM rendering and mark the ad loaded. Displays record the show
 * and, without an ad server, the winning bid as earning. Failures are sorted by whether the ad had
 * loaded, and a granted reward is kept on the ad until the close reports the hide.
 */
package ads;

import android.content.Context;

import io.weldero.mobile.core.base.AdRequest;
import io.weldero.mobile.core.models.RewardModel;
import io.weldero.mobile.report.Earning;
import io.weldero.mobile.report.Metrics;

import app.ads.config.PrebidBidder;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.CustomRewardedAdUnit;
import org.prebid.mobile.api.rendering.listeners.RewardedAdUnitListener;
import org.prebid.mobile.eventhandlers.AdEvent;
import org.prebid.mobile.rendering.interstitial.rewarded.Reward;

/**
 * Bundles the rewarded ad, request, context and show-on-load flag; every field is final and set
 * once. As the unit's listener (its k) it hands the unit's load, show and reward results to the ad.
 */
public final class PrebidRewardListener implements RewardedAdUnitListener {

    public final PrebidRewardAd host;
    public final boolean showOnLoad;
    public final AdRequest request;
    public final Context context;

    public PrebidRewardListener(PrebidRewardAd host, boolean showOnLoad, AdRequest request, Context context) {
        this.host = host;
        this.showOnLoad = showOnLoad;
        this.request = request;
        this.context = context;
    }

    @Override
    public void onAdLoaded(CustomRewardedAdUnit unit) {
        // A load that ends after the load timeout fired was already reported as failed.
        if (host.getTimeDelay() > 0 && host.getCountDownTimeOut() == null) {
            return;
        }
        // Outside GAM rendering the bid response is taken from the unit; under GAM rendering
        // RewardedEventForwarder stores it.
        if (!host.isGamPrebidRendering()) {
            PrebidBidder bidder = host.partner.getValue();
            // unit.d is copied before APP_EVENT_RECEIVED, so the bidder already has the response
            // when the event arrives.
            bidder.bidResponse = unit.d;
            bidder.onAdEvent(AdEvent.APP_EVENT_RECEIVED);
        }
        // With a timeDelay of 0 the timeout check above is skipped, so every load reaches this
        // call.
        host.updateWhenAdLoaded(showOnLoad, request, false);
    }

    @Override
    public void onAdDisplayed(CustomRewardedAdUnit unit) {
        // The show is recorded and the admin log shown before any earning is reported.
        host.updateWhenAdShowed(request);
        host.showLogForAdmin(context);
        PrebidBidder bidder = host.partner.getValue();
        // Only without an ad server is the winning bid price reported, in USD; the GAM path
        // reports through paid events instead.
        if (bidder.getNoAdServer()) {
            host.updateReportNet(Metrics.Est_Earning, new Earning(bidder.getWinBidPrice(), "USD"), null);
        }
    }

    @Override
    public void onAdFailed(CustomRewardedAdUnit unit, AdException exception) {
        // A failure after the ad has loaded counts as a show error; before that, it counts as a
        // failed load.
        if (host.isLoaded()) {
            host.updateWhenAdShowError(request);
        } else {
            host.updateWhenAdLoadFailed(request);
        }
    }

    @Override
    public void onAdClicked(CustomRewardedAdUnit unit) {
        // A click is reported with no earning attached.
        host.updateReportNet(Metrics.Click, null, null);
    }

    @Override
    public void onUserEarnedReward(CustomRewardedAdUnit unit, Reward reward) {
        // Kept on the ad; updateWhenAdHide hands it to onAdHide.
        if (reward != null) {
            // Example: a reward of type coins with count 10 becomes RewardModel(coins, 10); a null
            // reward leaves any earlier model in place.
            host.setRewardModel(new RewardModel(reward.getType(), reward.getCount()));
        }
    }

    @Override
    public void onAdClosed(CustomRewardedAdUnit unit) {
        // Closing hands the hide to updateWhenAdHide for this request.
        host.updateWhenAdHide(request);
    }
}
