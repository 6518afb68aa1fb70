/*
 * Binds the wp_core_square_shortcut_button layout: a LinearLayout root with a FrameLayout
 * background, an ImageLoaderImageView icon and a text label. The icon and text use the same ids as
 * in WpCoreShortcutButtonBinding; only the FrameLayout's id differs. bind casts the root first,
 * then checks background, icon and text in that order, and throws NullPointerException with the
 * resource name of the first id it cannot find. getRoot and containingLinearLayout return the same
 * LinearLayout.
 */
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;

public final class WpCoreSquareShortcutButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the root again rather than a separate child; no id lookup fills it, so it can never be
   * reported missing.
   */
  @NonNull
  public final LinearLayout containingLinearLayout;

  @NonNull
  public final FrameLayout wpShortcutBackground;

  @NonNull
  public final ImageLoaderImageView wpShortcutIcon;

  @NonNull
  public final TextView wpShortcutText;

  private WpCoreSquareShortcutButtonBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout containingLinearLayout, @NonNull FrameLayout wpShortcutBackground,
      @NonNull ImageLoaderImageView wpShortcutIcon, @NonNull TextView wpShortcutText) {
    this.rootView = rootView;
    this.containingLinearLayout = containingLinearLayout;
    this.wpShortcutBackground = wpShortcutBackground;
    this.wpShortcutIcon = wpShortcutIcon;
    this.wpShortcutText = wpShortcutText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WpCoreSquareShortcutButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the caller must add the returned root to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WpCoreSquareShortcutButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so bind always receives the layout root; addView below
    // attaches on request, with parent required to be non-null.
    View root = inflater.inflate(R.layout.wp_core_square_shortcut_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WpCoreSquareShortcutButtonBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Cast before the first lookup, so a root of another type throws ClassCastException even
      // when all three children exist.
      LinearLayout linearLayout = (LinearLayout) rootView;

      // Background comes first in the search, so when both it and the icon are missing, the
      // message names wp_shortcut_background.
      id = R.id.wp_shortcut_background;
      FrameLayout wpShortcutBackground = ViewBindings.findChildViewById(rootView, id);
      if (wpShortcutBackground == null) {
        break missingId;
      }

      id = R.id.wp_shortcut_icon;
      ImageLoaderImageView wpShortcutIcon = ViewBindings.findChildViewById(rootView, id);
      if (wpShortcutIcon == null) {
        break missingId;
      }

      id = R.id.wp_shortcut_text;
      TextView wpShortcutText = ViewBindings.findChildViewById(rootView, id);
      if (wpShortcutText == null) {
        break missingId;
      }

      return new WpCoreSquareShortcutButtonBinding((LinearLayout) rootView, linearLayout,
          wpShortcutBackground, wpShortcutIcon, wpShortcutText);
    }
    // id is left at the value assigned just before the failing lookup, so it names the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
