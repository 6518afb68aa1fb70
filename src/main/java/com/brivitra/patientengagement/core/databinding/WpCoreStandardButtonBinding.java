/*
 * Binds the wp_core_standard_button layout: a LinearLayout root, a TextView for the label and an
 * ImageLoaderImageView icon. bind looks up the text view, casts the root, then looks up the icon,
 * throwing NullPointerException with the resource name of the first id it cannot find.
 * containingLinearLayout and getRoot return the same LinearLayout.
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

public final class WpCoreStandardButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView buttonTextView;

  @NonNull
  public final LinearLayout containingLinearLayout;

  @NonNull
  public final ImageLoaderImageView iconView;

  private WpCoreStandardButtonBinding(@NonNull LinearLayout rootView,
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
  public static WpCoreStandardButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no container layout parameters and is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WpCoreStandardButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so inflate returns the button root rather than parent; the addView below
    // attaches it when asked and requires a non-null parent.
    View root = inflater.inflate(R.layout.wp_core_standard_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WpCoreStandardButtonBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Checked first, so a layout missing both the text and the icon reports button_text_view.
      id = R.id.button_text_view;
      TextView buttonTextView = ViewBindings.findChildViewById(rootView, id);
      if (buttonTextView == null) {
        break missingId;
      }

      // The cast sits between the two lookups: a root that is not a LinearLayout but has the text
      // view throws ClassCastException here, while one lacking the text view reports the missing
      // id first.
      LinearLayout containingLinearLayout = (LinearLayout) rootView;

      id = R.id.icon_view;
      ImageLoaderImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      return new WpCoreStandardButtonBinding((LinearLayout) rootView, buttonTextView,
          containingLinearLayout, iconView);
    }
    // Reached only after a break, with id naming the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
