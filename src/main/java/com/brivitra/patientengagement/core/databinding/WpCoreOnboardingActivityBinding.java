/*
 * Holds typed references to the views of the wp_core_onboarding_activity layout, whose root is an
 * OnboardingView. Either inflate overload inflates that layout and hands its root to bind. bind
 * casts the root, looks up the dot container, header and pager beneath it in that order, and
 * throws NullPointerException naming the first id it cannot find. The constructor is private and
 * only bind calls it, so every public field is set once and is non-null.
 */
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.onboarding.OnboardingHeaderView;
import com.brivitra.patientengagement.core.onboarding.OnboardingView;

public final class WpCoreOnboardingActivityBinding implements ViewBinding {
  /**
   * The same object as wpCoreOnboardingMainView, because bind passes the root for both.
   */
  @NonNull
  private final OnboardingView rootView;

  /**
   * Not looked up by id: bind takes it from the root view itself, so it can never be the view
   * reported as missing.
   */
  @NonNull
  public final OnboardingView wpCoreOnboardingMainView;

  @NonNull
  public final LinearLayout wpDotContainer;

  @NonNull
  public final OnboardingHeaderView wpOnboardingHeader;

  @NonNull
  public final ViewPager wpOnboardingPager;

  private WpCoreOnboardingActivityBinding(@NonNull OnboardingView rootView,
      @NonNull OnboardingView wpCoreOnboardingMainView, @NonNull LinearLayout wpDotContainer,
      @NonNull OnboardingHeaderView wpOnboardingHeader, @NonNull ViewPager wpOnboardingPager) {
    this.rootView = rootView;
    this.wpCoreOnboardingMainView = wpCoreOnboardingMainView;
    this.wpDotContainer = wpDotContainer;
    this.wpOnboardingHeader = wpOnboardingHeader;
    this.wpOnboardingPager = wpOnboardingPager;
  }

  @Override
  @NonNull
  public OnboardingView getRoot() {
    return rootView;
  }

  @NonNull
  public static WpCoreOnboardingActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes are not turned into layout parameters for a
    // container, and the root is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WpCoreOnboardingActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so parent only supplies layout parameters and inflate returns
    // the layout's own root; the explicit addView below does the attaching, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.wp_core_onboarding_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WpCoreOnboardingActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // A root that is not an OnboardingView makes this cast throw ClassCastException before any
      // id is checked.
      OnboardingView wpCoreOnboardingMainView = (OnboardingView) rootView;

      // The order of these three lookups decides which id is reported: with the dot container
      // present but both header and pager absent, the message names wp_onboarding_header.
      id = R.id.wp_dot_container;
      LinearLayout wpDotContainer = ViewBindings.findChildViewById(rootView, id);
      if (wpDotContainer == null) {
        break missingId;
      }

      id = R.id.wp_onboarding_header;
      OnboardingHeaderView wpOnboardingHeader = ViewBindings.findChildViewById(rootView, id);
      if (wpOnboardingHeader == null) {
        break missingId;
      }

      id = R.id.wp_onboarding_pager;
      ViewPager wpOnboardingPager = ViewBindings.findChildViewById(rootView, id);
      if (wpOnboardingPager == null) {
        break missingId;
      }

      return new WpCoreOnboardingActivityBinding((OnboardingView) rootView,
          wpCoreOnboardingMainView, wpDotContainer, wpOnboardingHeader, wpOnboardingPager);
    }
    // id still holds the last value assigned before the break, which is the lookup that returned
    // null; its full resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
