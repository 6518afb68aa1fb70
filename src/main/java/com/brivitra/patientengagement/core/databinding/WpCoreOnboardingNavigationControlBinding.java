/*
 * Binds the wp_core_onboarding_navigation_control layout: four CoreButton children (action, back,
 * next, play) plus the root LinearLayout, which is exposed twice, through getRoot and as
 * wpOnboardingBottomButtons. Inflation always ends in bind, which looks the buttons up in a fixed
 * order and throws NullPointerException with the resource name of the first one missing. Only bind
 * calls the private constructor, so every public field is set once and is non-null.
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

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

public final class WpCoreOnboardingNavigationControlBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CoreButton wpActionButton;

  @NonNull
  public final CoreButton wpBackButton;

  @NonNull
  public final CoreButton wpNextButton;

  /**
   * Same object as getRoot(); bind assigns the root directly instead of searching for it by id.
   */
  @NonNull
  public final LinearLayout wpOnboardingBottomButtons;

  @NonNull
  public final CoreButton wpPlayButton;

  private WpCoreOnboardingNavigationControlBinding(@NonNull LinearLayout rootView,
      @NonNull CoreButton wpActionButton, @NonNull CoreButton wpBackButton,
      @NonNull CoreButton wpNextButton, @NonNull LinearLayout wpOnboardingBottomButtons,
      @NonNull CoreButton wpPlayButton) {
    this.rootView = rootView;
    this.wpActionButton = wpActionButton;
    this.wpBackButton = wpBackButton;
    this.wpNextButton = wpNextButton;
    this.wpOnboardingBottomButtons = wpOnboardingBottomButtons;
    this.wpPlayButton = wpPlayButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WpCoreOnboardingNavigationControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WpCoreOnboardingNavigationControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only lends layout parameters to this call; passing attachToParent as true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.wp_core_onboarding_navigation_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WpCoreOnboardingNavigationControlBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookup order is action, back, next, play; when several buttons are missing, the earliest
      // in this order is named in the exception.
      id = R.id.wp_action_button;
      CoreButton wpActionButton = ViewBindings.findChildViewById(rootView, id);
      if (wpActionButton == null) {
        break missingId;
      }

      id = R.id.wp_back_button;
      CoreButton wpBackButton = ViewBindings.findChildViewById(rootView, id);
      if (wpBackButton == null) {
        break missingId;
      }

      id = R.id.wp_next_button;
      CoreButton wpNextButton = ViewBindings.findChildViewById(rootView, id);
      if (wpNextButton == null) {
        break missingId;
      }

      // Casting the root here, between lookups, means a root that is not a LinearLayout throws
      // ClassCastException only after action, back and next were all found; this step leaves id
      // unchanged.
      LinearLayout wpOnboardingBottomButtons = (LinearLayout) rootView;

      id = R.id.wp_play_button;
      CoreButton wpPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (wpPlayButton == null) {
        break missingId;
      }

      return new WpCoreOnboardingNavigationControlBinding((LinearLayout) rootView, wpActionButton,
          wpBackButton, wpNextButton, wpOnboardingBottomButtons, wpPlayButton);
    }
    // id holds the lookup that returned null, because each break follows right after its own
    // assignment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
