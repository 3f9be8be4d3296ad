// Stand-in for Google IMA (AdDisplayContainer): the ad's container view and the player that plays it.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/**
 * In IMA this is an interface, not a class.
 */
public final class AdDisplayContainer {
    private final ViewGroup adContainer;
    private final VideoAdPlayer player;

    AdDisplayContainer(ViewGroup adContainer, VideoAdPlayer player) {
        this.adContainer = adContainer;
        this.player = player;
    }

    VideoAdPlayer getPlayer() {
        return player;
    }
}
