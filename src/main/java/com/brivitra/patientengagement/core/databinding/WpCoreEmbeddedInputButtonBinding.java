/*
 * Binds the wp_core_embedded_input_button layout, a FrameLayout root containing one image-loading
 * icon. inflate builds the tree and passes its root to bind. bind casts the root to serve as
 * wpButtonBackground and finds wpButtonIcon by id, throwing a NullPointerException that names
 * wp_button_icon if that view is absent.
 */
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;

public final class WpCoreEmbeddedInputButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as the root FrameLayout, so it equals getRoot().
   */
  @NonNull
  public final FrameLayout wpButtonBackground;

  @NonNull
  public final ImageLoaderImageView wpButtonIcon;

  private WpCoreEmbeddedInputButtonBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout wpButtonBackground, @NonNull ImageLoaderImageView wpButtonIcon) {
    this.rootView = rootView;
    this.wpButtonBackground = wpButtonBackground;
    this.wpButtonIcon = wpButtonIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WpCoreEmbeddedInputButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WpCoreEmbeddedInputButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the check below, so the parent only supplies layout params;
    // attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.wp_core_embedded_input_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WpCoreEmbeddedInputButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Taken by cast before any id is set, so the only id a break can report is wp_button_icon; a
      // root that is not a FrameLayout throws ClassCastException.
      FrameLayout wpButtonBackground = (FrameLayout) rootView;

      id = R.id.wp_button_icon;
      ImageLoaderImageView wpButtonIcon = ViewBindings.findChildViewById(rootView, id);
      if (wpButtonIcon == null) {
        break missingId;
      }

      return new WpCoreEmbeddedInputButtonBinding((FrameLayout) rootView, wpButtonBackground,
          wpButtonIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
