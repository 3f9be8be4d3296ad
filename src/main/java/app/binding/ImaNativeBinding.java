/*
 * Gives typed access to the views of the weldero_ima_native layout. inflate builds the layout, and
 * bind looks up each required child by id, returning a binding only if all of them are present.
 * Five views are kept as fields; three containers and a text view are checked for presence but not
 * stored. A missing view fails with a NullPointerException naming the resource id, so a layout
 * change that drops or renames any of these ids breaks binding at runtime.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.weldero.mobile.ads.R;

/** View binding of R.layout.weldero_ima_native, written as the generated one would be. */
public final class ImaNativeBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final VideoView adMedia;

    @NonNull
    public final FrameLayout containerOverlay;

    @NonNull
    public final ImageView ivPlayState;

    @NonNull
    public final ImageView ivVolume;

    @NonNull
    public final ProgressBar progressInit;

    public ImaNativeBinding(@NonNull FrameLayout rootView, @NonNull VideoView adMedia,
            @NonNull FrameLayout containerOverlay, @NonNull ImageView ivPlayState, @NonNull ImageView ivVolume,
            @NonNull ProgressBar progressInit) {
        this.rootView = rootView;
        this.adMedia = adMedia;
        this.containerOverlay = containerOverlay;
        this.ivPlayState = ivPlayState;
        this.ivVolume = ivVolume;
        this.progressInit = progressInit;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImaNativeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated with attachToRoot false, so the parent only supplies layout params; attaching
        // happens explicitly below when requested.
        View root = inflater.inflate(R.layout.weldero_ima_native, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs on the new root, so a layout lacking a required id fails here as well.
        return bind(root);
    }

    @NonNull
    public static ImaNativeBinding bind(@NonNull View rootView) {
        // id always holds the id being checked, so after a break it names the missing view for the
        // error message.
        int id = R.id.ad_media;
        // In this labeled block, each failed lookup breaks out to the error path, and only a
        // complete set of views reaches the return.
        missingId:
        {
            VideoView adMedia = ViewBindings.findChildViewById(rootView, id);
            if (adMedia == null) {
                break missingId;
            }
            id = R.id.container_controller;
            // Checked only for presence; the view is not kept on the binding.
            if (ViewBindings.<ConstraintLayout>findChildViewById(rootView, id) == null) {
                break missingId;
            }
            id = R.id.container_media;
            if (ViewBindings.<RelativeLayout>findChildViewById(rootView, id) == null) {
                break missingId;
            }
            id = R.id.container_overlay;
            FrameLayout containerOverlay = ViewBindings.findChildViewById(rootView, id);
            if (containerOverlay == null) {
                break missingId;
            }
            id = R.id.iv_play_state;
            ImageView ivPlayState = ViewBindings.findChildViewById(rootView, id);
            if (ivPlayState == null) {
                break missingId;
            }
            id = R.id.iv_volume;
            ImageView ivVolume = ViewBindings.findChildViewById(rootView, id);
            if (ivVolume == null) {
                break missingId;
            }
            id = R.id.progress_init;
            ProgressBar progressInit = ViewBindings.findChildViewById(rootView, id);
            if (progressInit == null) {
                break missingId;
            }
            id = R.id.tv_ads_2;
            if (ViewBindings.<TextView>findChildViewById(rootView, id) == null) {
                break missingId;
            }
            // rootView is cast to FrameLayout, so a root of any other type throws
            // ClassCastException.
            return new ImaNativeBinding((FrameLayout) rootView, adMedia, containerOverlay, ivPlayState, ivVolume,
                    progressInit);
        }
        // getResourceName turns the failing id into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
