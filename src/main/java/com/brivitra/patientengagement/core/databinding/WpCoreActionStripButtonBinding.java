/*
 * Binds the wp_core_action_strip_button layout, a LinearLayout root holding a text view and an
 * image-loading icon. inflate builds the tree and passes its root to bind, which finds both
 * children by id and throws a NullPointerException naming the first absent id.
 * containingLinearLayout is the root itself, so it and getRoot() are the same object.
 */
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;

public final class WpCoreActionStripButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView buttonTextView;

  @NonNull
  public final LinearLayout containingLinearLayout;

  @NonNull
  public final ImageLoaderImageView iconView;

  private WpCoreActionStripButtonBinding(@NonNull LinearLayout rootView,
      @NonNull TextView buttonTextView, @NonNull LinearLayout containingLinearLayout,
      @NonNull ImageLoaderImageView iconView) {
    this.rootView = rootView;
    this.buttonTextView = buttonTextView;
    this.containingLinearLayout = containingLinearLayout;
    this.iconView = iconView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WpCoreActionStripButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WpCoreActionStripButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is left to the check below.
    View root = inflater.inflate(R.layout.wp_core_action_strip_button, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WpCoreActionStripButtonBinding bind(@NonNull View rootView) {
    int id;
    // On a break, id still holds the id just tried. For example, a missing icon_view leaves id at
    // R.id.icon_view, so the message names it even though button_text_view was found.
    missingId: {
      id = R.id.button_text_view;
      TextView buttonTextView = ViewBindings.findChildViewById(rootView, id);
      if (buttonTextView == null) {
        break missingId;
      }

      // Cast rather than looked up because this view is the root; a root that is not a
      // LinearLayout throws ClassCastException.
      LinearLayout containingLinearLayout = (LinearLayout) rootView;

      id = R.id.icon_view;
      ImageLoaderImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      return new WpCoreActionStripButtonBinding((LinearLayout) rootView, buttonTextView,
          containingLinearLayout, iconView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
