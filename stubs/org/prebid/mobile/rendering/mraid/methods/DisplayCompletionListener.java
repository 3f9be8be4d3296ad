// Stand-in for Prebid Mobile (DisplayCompletionListener): told when a view is on screen in an interstitial.
package org.prebid.mobile.rendering.mraid.methods;

public interface DisplayCompletionListener {

    void onDisplayCompleted();
}
