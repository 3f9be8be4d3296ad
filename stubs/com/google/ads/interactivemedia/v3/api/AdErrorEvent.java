// Stand-in for Google IMA (AdErrorEvent): why an ad could not be loaded or played.
package com.google.ads.interactivemedia.v3.api;

/**
 * Has no getError(), unlike IMA's AdErrorEvent.
 */
public final class AdErrorEvent {
    public interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }

    private final String message;

    AdErrorEvent(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdErrorEvent{" + message + "}";
    }
}
