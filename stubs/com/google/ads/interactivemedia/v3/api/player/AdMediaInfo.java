// Stand-in for Google IMA (AdMediaInfo): the media file the player is to play.
package com.google.ads.interactivemedia.v3.api.player;

public final class AdMediaInfo {
    private final String url;

    public AdMediaInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "AdMediaInfo{url=" + url + "}";
    }
}
