/*
 * Binds the wp_core_onboarding_page layout: a circle image, a main image, an upper FrameLayout, a
 * text content view and a navigation control view found beneath the root. The root is kept as a
 * plain View with no cast, so bind accepts a root of any type, and wpOnboardingItemRoot is that
 * same root. bind checks the five children in a fixed order and throws NullPointerException naming
 * the first id it cannot find. Only bind calls the private constructor.
 */
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.onboarding.OnboardingNavigationControlView;
import com.brivitra.patientengagement.core.onboarding.OnboardingTextContentView;

public final class WpCoreOnboardingPageBinding implements ViewBinding {
  /**
   * Stored without a cast, so getRoot returns plain View; wpOnboardingItemRoot refers to the same
   * object.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView wpCircleView;

  @NonNull
  public final ImageView wpImageView;

  @NonNull
  public final View wpOnboardingItemRoot;

  @NonNull
  public final OnboardingNavigationControlView wpOnboardingNavigationControl;

  @NonNull
  public final OnboardingTextContentView wpOnboardingTextContent;

  @NonNull
  public final FrameLayout wpUpperView;

  private WpCoreOnboardingPageBinding(@NonNull View rootView, @NonNull ImageView wpCircleView,
      @NonNull ImageView wpImageView, @NonNull View wpOnboardingItemRoot,
      @NonNull OnboardingNavigationControlView wpOnboardingNavigationControl,
      @NonNull OnboardingTextContentView wpOnboardingTextContent,
      @NonNull FrameLayout wpUpperView) {
    this.rootView = rootView;
    this.wpCircleView = wpCircleView;
    this.wpImageView = wpImageView;
    this.wpOnboardingItemRoot = wpOnboardingItemRoot;
    this.wpOnboardingNavigationControl = wpOnboardingNavigationControl;
    this.wpOnboardingTextContent = wpOnboardingTextContent;
    this.wpUpperView = wpUpperView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static WpCoreOnboardingPageBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so no container layout parameters are created and the result is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WpCoreOnboardingPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false so that bind gets the page root itself; any attaching is done by
    // addView below and requires a non-null parent.
    View root = inflater.inflate(R.layout.wp_core_onboarding_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WpCoreOnboardingPageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The five lookups run circle, image, navigation control, text content, upper view; for
      // example, if only the text content and the upper view are missing, the message names
      // wp_onboarding_text_content.
      id = R.id.wp_circle_view;
      ImageView wpCircleView = ViewBindings.findChildViewById(rootView, id);
      if (wpCircleView == null) {
        break missingId;
      }

      id = R.id.wp_image_view;
      ImageView wpImageView = ViewBindings.findChildViewById(rootView, id);
      if (wpImageView == null) {
        break missingId;
      }

      // Taken from the root itself, so it needs no id check and leaves id at wp_image_view until
      // the next assignment.
      View wpOnboardingItemRoot = rootView;

      id = R.id.wp_onboarding_navigation_control;
      // findChildViewById is generic, so its result is cast at this assignment; a view with this
      // id but another class throws ClassCastException here instead of being reported as missing.
      OnboardingNavigationControlView wpOnboardingNavigationControl = ViewBindings.findChildViewById(rootView, id);
      if (wpOnboardingNavigationControl == null) {
        break missingId;
      }

      id = R.id.wp_onboarding_text_content;
      OnboardingTextContentView wpOnboardingTextContent = ViewBindings.findChildViewById(rootView, id);
      if (wpOnboardingTextContent == null) {
        break missingId;
      }

      id = R.id.wp_upper_view;
      FrameLayout wpUpperView = ViewBindings.findChildViewById(rootView, id);
      if (wpUpperView == null) {
        break missingId;
      }

      return new WpCoreOnboardingPageBinding(rootView, wpCircleView, wpImageView,
          wpOnboardingItemRoot, wpOnboardingNavigationControl, wpOnboardingTextContent,
          wpUpperView);
    }
    // Builds the message from the full resource name of the id that failed, not its numeric value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
