/*
 * Wraps the wp_tutorial_progress_dot layout, whose only bound view is its root, so the binding
 * holds no child references and bind does no id lookups. Inflation follows the same path as the
 * other bindings: inflate creates the view, optionally adds it to the parent, and passes it to
 * bind.
 */
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brivitra.patientengagement.core.R;

/**
 * {@link ViewBinding} class for R.layout.wp_tutorial_progress_dot
 */

public final class WpTutorialProgressDotBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private WpTutorialProgressDotBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static WpTutorialProgressDotBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WpTutorialProgressDotBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wp_tutorial_progress_dot, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WpTutorialProgressDotBinding bind(@NonNull View rootView) {
        // The root is the whole binding, so a null argument is rejected up front, with the
        // parameter name as the message.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new WpTutorialProgressDotBinding(rootView);
    }
}
