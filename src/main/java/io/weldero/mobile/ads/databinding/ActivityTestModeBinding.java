/*
 * Wraps the test-mode screen's root ConstraintLayout. No child views are bound, so getRoot is the
 * only access this binding gives.
 */
package io.weldero.mobile.ads.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import io.weldero.mobile.ads.R;

/** View binding of R.layout.weldero_activity_test_mode, written as the generated one would be. */
public final class ActivityTestModeBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    public ActivityTestModeBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityTestModeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach false and then adding the view lets the parent supply layout
        // params while attaching only once. Passing attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.weldero_activity_test_mode, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityTestModeBinding bind(@NonNull View rootView) {
        // Keeps the NonNull contract for Java callers that pass null anyway, failing with the
        // argument's name.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // Throws ClassCastException when the layout's root is not a ConstraintLayout.
        return new ActivityTestModeBinding((ConstraintLayout) rootView);
    }
}
