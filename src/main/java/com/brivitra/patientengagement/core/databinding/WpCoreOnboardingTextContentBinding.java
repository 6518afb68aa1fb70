/*
 * Binds the wp_core_onboarding_text_content layout, a ScrollView root holding a title and a
 * description text view. bind looks up the description first and then the title, throwing
 * NullPointerException with the resource name of the first one missing. The ScrollView cast on the
 * root happens only after both are found.
 */
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.ui.MyChartTextView;

public final class WpCoreOnboardingTextContentBinding implements ViewBinding {
  /**
   * getRoot returns this typed as ScrollView, so callers can scroll it without casting.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MyChartTextView wpDescriptionTextView;

  @NonNull
  public final MyChartTextView wpTitleTextView;

  private WpCoreOnboardingTextContentBinding(@NonNull ScrollView rootView,
      @NonNull MyChartTextView wpDescriptionTextView, @NonNull MyChartTextView wpTitleTextView) {
    this.rootView = rootView;
    this.wpDescriptionTextView = wpDescriptionTextView;
    this.wpTitleTextView = wpTitleTextView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static WpCoreOnboardingTextContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WpCoreOnboardingTextContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the returned view is the ScrollView itself; addView below
    // attaches it on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.wp_core_onboarding_text_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WpCoreOnboardingTextContentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Description is checked before title, so if both are absent the message names
      // wp_description_text_view.
      id = R.id.wp_description_text_view;
      MyChartTextView wpDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (wpDescriptionTextView == null) {
        break missingId;
      }

      id = R.id.wp_title_text_view;
      MyChartTextView wpTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (wpTitleTextView == null) {
        break missingId;
      }

      // A root of any type other than ScrollView throws ClassCastException here, after both
      // lookups have succeeded.
      return new WpCoreOnboardingTextContentBinding((ScrollView) rootView, wpDescriptionTextView,
          wpTitleTextView);
    }
    // Only reached by a break, so id is the lookup that came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
