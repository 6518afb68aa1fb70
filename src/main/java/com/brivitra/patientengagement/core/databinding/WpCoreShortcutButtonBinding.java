/*
 * Binds the wp_core_shortcut_button layout: a LinearLayout root containing a FrameLayout circle,
 * an ImageLoaderImageView icon and a text label. bind casts the root to LinearLayout first, then
 * looks up circle, icon and text in that order, stopping at the first null and throwing
 * NullPointerException with that id's resource name. The root is exposed both through getRoot and
 * through containingLinearLayout.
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

public final class WpCoreShortcutButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as the root; bind fills it from the cast at the start, not from an id lookup.
   */
  @NonNull
  public final LinearLayout containingLinearLayout;

  @NonNull
  public final FrameLayout wpShortcutCircle;

  @NonNull
  public final ImageLoaderImageView wpShortcutIcon;

  @NonNull
  public final TextView wpShortcutText;

  private WpCoreShortcutButtonBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout containingLinearLayout, @NonNull FrameLayout wpShortcutCircle,
      @NonNull ImageLoaderImageView wpShortcutIcon, @NonNull TextView wpShortcutText) {
    this.rootView = rootView;
    this.containingLinearLayout = containingLinearLayout;
    this.wpShortcutCircle = wpShortcutCircle;
    this.wpShortcutIcon = wpShortcutIcon;
    this.wpShortcutText = wpShortcutText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WpCoreShortcutButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no container layout parameters and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WpCoreShortcutButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value on the button's own root; attaching, if asked for, is
    // done by addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.wp_core_shortcut_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WpCoreShortcutButtonBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Cast before any lookup, so a root that is not a LinearLayout fails with ClassCastException
      // even if every child is present.
      LinearLayout linearLayout = (LinearLayout) rootView;

      // For example, a layout lacking both the icon and the text reports wp_shortcut_icon, since
      // the search stops at the first null.
      id = R.id.wp_shortcut_circle;
      FrameLayout wpShortcutCircle = ViewBindings.findChildViewById(rootView, id);
      if (wpShortcutCircle == null) {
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

      return new WpCoreShortcutButtonBinding((LinearLayout) rootView, linearLayout,
          wpShortcutCircle, wpShortcutIcon, wpShortcutText);
    }
    // id here is whichever lookup broke out of the block; its resource name, not its number,
    // appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
