// Stand-in for Prebid Mobile (customised build: AdEvent): what an ad server event handler saw.
package org.prebid.mobile.eventhandlers;

/**
 * LOADED: the ad server's own ad won; APP_EVENT_RECEIVED: the ad server passed the impression to the Prebid bid;
 * NO_FILL: the ad server had nothing, the Prebid bid is shown; FAILED: nothing to show; DISPLAYED: the ad server's
 * ad was shown.
 */
public enum AdEvent {
    LOADED,
    APP_EVENT_RECEIVED,
    FAILED,
    DISPLAYED,
    NO_FILL
}
