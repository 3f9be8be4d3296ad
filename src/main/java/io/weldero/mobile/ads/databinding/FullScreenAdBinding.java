/*
 * Binds the full-screen ad layout. inflate or bind checks that five views exist, then keeps three
 * of them as fields next to the root FrameLayout: the close button, the ad container and the timer
 * text. A missing view ends bind with a NullPointerException that names the missing id.
 */
package io.weldero.mobile.ads.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.weldero.mobile.ads.R;

/** View binding of R.layout.weldero_activity_full_ad, written as the generated one would be. */
public final class FullScreenAdBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView ivClose;

    @NonNull
    public final FrameLayout layoutAds;

    @NonNull
    public final TextView tvTime;

    public FullScreenAdBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivClose,
            @NonNull FrameLayout layoutAds, @NonNull TextView tvTime) {
        this.rootView = rootView;
        this.ivClose = ivClose;
        this.layoutAds = layoutAds;
        this.tvTime = tvTime;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FullScreenAdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated with attach false and added afterwards, so the parent's layout params apply and
        // the view is attached once. Passing attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.weldero_activity_full_ad, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FullScreenAdBinding bind(@NonNull View rootView) {
        // id always holds the view being checked, so after a break it names the one that was
        // missing. The checks run in this order, so when several views are missing only the first
        // is reported.
        int id = R.id.ad_icon;
        missingId:
        {
            // ad_icon and ad_view must exist but are not kept. findChildViewById searches the
            // root's children, never the root itself.
            if (ViewBindings.<ImageView>findChildViewById(rootView, id) == null) {
                break missingId;
            }
            id = R.id.ad_view;
            if (ViewBindings.<ConstraintLayout>findChildViewById(rootView, id) == null) {
                break missingId;
            }
            id = R.id.iv_close;
            ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
            if (ivClose == null) {
                break missingId;
            }
            id = R.id.layout_ads;
            FrameLayout layoutAds = ViewBindings.findChildViewById(rootView, id);
            if (layoutAds == null) {
                break missingId;
            }
            id = R.id.tv_time;
            TextView tvTime = ViewBindings.findChildViewById(rootView, id);
            if (tvTime == null) {
                break missingId;
            }
            return new FullScreenAdBinding((FrameLayout) rootView, ivClose, layoutAds, tvTime);
        }
        // getResourceName gives the full package:type/name form. For example, a layout without
        // tv_time yields a message ending in id/tv_time.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
