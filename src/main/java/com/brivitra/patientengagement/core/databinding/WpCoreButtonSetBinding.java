/*
 * Wraps the wp_core_button_set layout, whose only bound view is its LinearLayout root. inflate
 * builds it and bind casts the root, so wpCoreButtonSet and getRoot() return the same object.
 */
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brivitra.patientengagement.core.R;

public final class WpCoreButtonSetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as the root; no child views are bound.
   */
  @NonNull
  public final LinearLayout wpCoreButtonSet;

  private WpCoreButtonSetBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout wpCoreButtonSet) {
    this.rootView = rootView;
    this.wpCoreButtonSet = wpCoreButtonSet;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WpCoreButtonSetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WpCoreButtonSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the parent only supplies layout params and attaching happens
    // below.
    View root = inflater.inflate(R.layout.wp_core_button_set, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WpCoreButtonSetBinding bind(@NonNull View rootView) {
    // With no child lookups that could fail, this is the only null check. Without it, a null
    // rootView would pass the cast and be stored.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws ClassCastException.
    LinearLayout wpCoreButtonSet = (LinearLayout) rootView;

    return new WpCoreButtonSetBinding((LinearLayout) rootView, wpCoreButtonSet);
  }
}
