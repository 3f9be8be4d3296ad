// Stand-in for Prebid Mobile (the close button of the interstitial screens).
package org.prebid.mobile.api.rendering.interstitial;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

final class CloseButton {

    private CloseButton() {
    }

    static TextView create(Context context) {
        TextView close = new TextView(context);
        close.setText("\u2715");
        close.setTextColor(Color.WHITE);
        close.setTextSize(20);
        close.setPadding(24, 24, 24, 24);
        close.setContentDescription("close");
        close.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return close;
    }
}
