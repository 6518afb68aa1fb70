/*
 * Binds the fullscreen loading layout, whose root is itself the only bound view, so no child
 * lookup takes place.
 */
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brivitra.patientengagement.core.R;

public final class WpFullscreenLoadingLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout wpFullscreenLoadingView;

  @NonNull
  public static WpFullscreenLoadingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WpFullscreenLoadingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.wp_fullscreen_loading_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  private WpFullscreenLoadingLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout wpFullscreenLoadingView) {
    this.rootView = rootView;
    this.wpFullscreenLoadingView = wpFullscreenLoadingView;
  }

  @NonNull
  public static WpFullscreenLoadingLayoutBinding bind(@NonNull View rootView) {
    // Casting null does not throw, so without this check a null root would yield a binding with
    // null fields; this fails early instead, with message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // This field and rootView refer to the same FrameLayout. A root of another type throws
    // ClassCastException here.
    FrameLayout wpFullscreenLoadingView = (FrameLayout) rootView;

    return new WpFullscreenLoadingLayoutBinding((FrameLayout) rootView, wpFullscreenLoadingView);
  }
}
