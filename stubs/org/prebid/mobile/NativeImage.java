// Stand-in for Prebid Mobile (NativeImage): an image asset of a native response.
package org.prebid.mobile;

public class NativeImage {

    private final int type;
    private final String url;

    public NativeImage(int type, String url) {
        this.type = type;
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
