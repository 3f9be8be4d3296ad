// Stand-in for Prebid Mobile (DialogEventListener): events of the full-screen view that shows an interstitial.
package org.prebid.mobile.rendering.interstitial;

public interface DialogEventListener {

    /** SHOWN: on screen; CLICKED: the creative was tapped; COMPLETED: the video played to its end; CLOSED: gone. */
    enum EventType {
        SHOWN,
        CLICKED,
        COMPLETED,
        CLOSED
    }

    void onEvent(EventType eventType);
}
