// Stand-in for Prebid Mobile (customised build: the bid loader, fields b d e g and load c()).
package org.prebid.mobile.rendering.bidding.loader;

import org.prebid.mobile.LogUtil;
import org.prebid.mobile.StandIn;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

/**
 * c() requests bids for configuration e and hands the answer to listener d. b is the request in flight, g the
 * refresh timer: for a banner with "refresh=<seconds>" in the config id, each answer schedules the next load. Setting d or e
 * to null stops the loader.
 */
public class CustomBidLoader {

    public final RefreshTimerTask g = new RefreshTimerTask();
    public BidRequester b;
    public BidRequesterListener d;
    public AdUnitConfiguration e;
    private final boolean refreshes;

    public CustomBidLoader(AdUnitConfiguration configuration, BidRequesterListener listener, boolean refreshes) {
        this.e = configuration;
        this.d = listener;
        this.refreshes = refreshes;
    }

    /** Loads bids. */
    public void c() {
        AdUnitConfiguration configuration = e;
        BidRequesterListener listener = d;
        if (configuration == null || listener == null) {
            LogUtil.error("CustomBidLoader", "load: Failed. The loader is destroyed.");
            return;
        }
        g.cancelRefreshTimer();
        listener.onRequestStarted();
        if (b == null) {
            b = new BidRequester();
        }
        b.startAdRequest(configuration, null, new BidRequesterListener() {
            @Override
            public void onFetchCompleted(BidResponse response) {
                scheduleRefresh();
                listener.onFetchCompleted(response);
            }

            @Override
            public void onError(AdException exception) {
                scheduleRefresh();
                listener.onError(exception);
            }
        });
    }

    private void scheduleRefresh() {
        AdUnitConfiguration configuration = e;
        if (!refreshes || configuration == null || d == null) {
            return;
        }
        long seconds = (long) StandIn.number(configuration.getConfigId(), "refresh", 0);
        g.scheduleRefreshTask(seconds * 1000L, this::c);
    }
}
