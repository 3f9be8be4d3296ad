// Stand-in for Google IMA (AdEvent): a step of the ad's life (loaded, started, complete, all ads completed).
package com.google.ads.interactivemedia.v3.api;

public final class AdEvent {
    /**
     * IMA's AdEventType has many more types than these four.
     */
    public enum AdEventType { LOADED, STARTED, COMPLETE, ALL_ADS_COMPLETED }

    public interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    private final AdEventType type;

    AdEvent(AdEventType type) {
        this.type = type;
    }

    public AdEventType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "AdEvent{" + type + "}";
    }
}
