// Stand-in for Prebid Mobile (customised build: the GAM full-screen event handlers' common part, a h i).
package org.prebid.mobile.api.eventhandlers;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.eventhandlers.AdEvent;
import org.prebid.mobile.eventhandlers.GamTargeting;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialEventListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * requestAdWithBid loads the GAM ad with the bid's targeting. Loaded: APP_EVENT_RECEIVED when the Prebid line item
 * wins (GamTargeting.prebidWins), else LOADED (GAM's own ad, shown by show()); failed: NO_FILL with a bid, FAILED
 * without; GAM ad on screen: DISPLAYED. Every event goes through a(), which tells the ad unit. h gets the GAM ad's
 * paid events; i is an object the app keeps with the handler.
 */
public abstract class GamFullScreenEventHandler {

    /** Paid events of the GAM ad. */
    public Function1<AdValue, Unit> h;
    /** The app's object kept with this handler. */
    public Object i;

    protected final Activity activity;
    protected final String gamAdUnitId;
    protected InterstitialEventListener listener;
    private String lastError = "";

    protected GamFullScreenEventHandler(Activity activity, String gamAdUnitId) {
        this.activity = activity;
        this.gamAdUnitId = gamAdUnitId;
    }

    /** One ad server event. */
    public void a(AdEvent event) {
        InterstitialEventListener l = listener;
        if (l == null || event == null) {
            return;
        }
        switch (event) {
            case LOADED:
                l.onAdServerWin();
                break;
            case APP_EVENT_RECEIVED:
            case NO_FILL:
                l.onPrebidSdkWin();
                break;
            case FAILED:
                l.onAdFailed(new AdException(AdException.INTERNAL_ERROR, "GAM: " + lastError));
                break;
            case DISPLAYED:
                l.onAdDisplayed();
                break;
            default:
                break;
        }
    }

    public void setInterstitialEventListener(InterstitialEventListener listener) {
        this.listener = listener;
    }

    protected void onGamLoaded(Bid bid) {
        a(GamTargeting.prebidWins(bid, gamAdUnitId) ? AdEvent.APP_EVENT_RECEIVED : AdEvent.LOADED);
    }

    protected void onGamFailed(Bid bid, String message) {
        lastError = message == null ? "" : message;
        a(bid != null ? AdEvent.NO_FILL : AdEvent.FAILED);
    }

    protected void onPaid(AdValue adValue) {
        if (h != null) {
            h.invoke(adValue);
        }
    }

    protected FullScreenContentCallback contentCallback() {
        return new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                a(AdEvent.DISPLAYED);
            }

            @Override
            public void onAdClicked() {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                if (listener != null) {
                    listener.onAdFailed(new AdException(AdException.INTERNAL_ERROR,
                            "GAM show: " + (error == null ? "" : error.getMessage())));
                }
            }
        };
    }
}
