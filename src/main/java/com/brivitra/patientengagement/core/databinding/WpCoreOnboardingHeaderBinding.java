/*
 * Binds the wp_core_onboarding_header layout to typed fields for its logo image and skip text
 * view. inflate creates the layout and delegates to bind, which finds the logo first and the skip
 * button second beneath the root, and casts the root to FrameLayout only after both are found.
 */
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivitra.patientengagement.core.R;

public final class WpCoreOnboardingHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView wpLogoView;

  @NonNull
  public final TextView wpSkipButton;

  private WpCoreOnboardingHeaderBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView wpLogoView, @NonNull TextView wpSkipButton) {
    this.rootView = rootView;
    this.wpLogoView = wpLogoView;
    this.wpSkipButton = wpSkipButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WpCoreOnboardingHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WpCoreOnboardingHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false, so inflate returns the layout's own root rather than the
    // parent; when attaching is requested it happens through parent.addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.wp_core_onboarding_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WpCoreOnboardingHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Looked up before the skip button, so when both are missing the logo's id is the one
      // reported.
      id = R.id.wp_logo_view;
      ImageView wpLogoView = ViewBindings.findChildViewById(rootView, id);
      if (wpLogoView == null) {
        break missingId;
      }

      id = R.id.wp_skip_button;
      TextView wpSkipButton = ViewBindings.findChildViewById(rootView, id);
      if (wpSkipButton == null) {
        break missingId;
      }

      // The FrameLayout cast runs last, so a root of another type fails with ClassCastException
      // only once both children have been found.
      return new WpCoreOnboardingHeaderBinding((FrameLayout) rootView, wpLogoView, wpSkipButton);
    }
    // Reached only through a break, with id equal to the lookup that came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
