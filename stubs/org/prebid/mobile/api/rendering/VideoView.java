// Stand-in for Prebid Mobile (VideoView): the view that holds a video creative (its VAST).
package org.prebid.mobile.api.rendering;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Only keeps the VAST text and renders nothing, unlike Prebid's VideoView, which loads and plays
 * the video creative.
 */
public class VideoView extends FrameLayout {

    private final String vast;

    public VideoView(Context context, String vast) {
        super(context);
        this.vast = vast;
    }

    public String getVast() {
        return vast;
    }
}
