/*
 * Binds the wp_core_button_sandbox layout to typed fields for its buttons, switches, container and
 * scroll view. inflate builds the view tree and passes the root to bind. bind looks up fifteen
 * child views by id in a fixed order, then either returns a binding holding them all or throws a
 * NullPointerException naming the first id it could not find. The root must be a RelativeLayout,
 * and the public root field is that same object, so it equals getRoot().
 */
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

public final class WpCoreButtonSandboxBinding implements ViewBinding {
  /**
   * Returned by getRoot(); it is kept private, while the public root field exposes the same view.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CoreButton actionStripButton;

  @NonNull
  public final LinearLayout btnContainer;

  @NonNull
  public final SwitchCompat disabledSwitch;

  @NonNull
  public final CoreButton floatingButton;

  @NonNull
  public final SwitchCompat iconSwitch;

  @NonNull
  public final CoreButton linkButton;

  @NonNull
  public final SwitchCompat loadingSwitch;

  @NonNull
  public final CoreButton matchButtonOne;

  @NonNull
  public final CoreButton matchButtonTwo;

  @NonNull
  public final SwitchCompat orientationSwitch;

  /**
   * Refers to the root layout itself rather than a child, so it is identical to what getRoot()
   * returns.
   */
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final CoreButton shortcutButton;

  @NonNull
  public final CoreButton standardButton;

  @NonNull
  public final CoreButton wrapButtonOne;

  @NonNull
  public final CoreButton wrapButtonTwo;

  private WpCoreButtonSandboxBinding(@NonNull RelativeLayout rootView,
      @NonNull CoreButton actionStripButton, @NonNull LinearLayout btnContainer,
      @NonNull SwitchCompat disabledSwitch, @NonNull CoreButton floatingButton,
      @NonNull SwitchCompat iconSwitch, @NonNull CoreButton linkButton,
      @NonNull SwitchCompat loadingSwitch, @NonNull CoreButton matchButtonOne,
      @NonNull CoreButton matchButtonTwo, @NonNull SwitchCompat orientationSwitch,
      @NonNull RelativeLayout root, @NonNull ScrollView scrollView,
      @NonNull CoreButton shortcutButton, @NonNull CoreButton standardButton,
      @NonNull CoreButton wrapButtonOne, @NonNull CoreButton wrapButtonTwo) {
    this.rootView = rootView;
    this.actionStripButton = actionStripButton;
    this.btnContainer = btnContainer;
    this.disabledSwitch = disabledSwitch;
    this.floatingButton = floatingButton;
    this.iconSwitch = iconSwitch;
    this.linkButton = linkButton;
    this.loadingSwitch = loadingSwitch;
    this.matchButtonOne = matchButtonOne;
    this.matchButtonTwo = matchButtonTwo;
    this.orientationSwitch = orientationSwitch;
    this.root = root;
    this.scrollView = scrollView;
    this.shortcutButton = shortcutButton;
    this.standardButton = standardButton;
    this.wrapButtonOne = wrapButtonOne;
    this.wrapButtonTwo = wrapButtonTwo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WpCoreButtonSandboxBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WpCoreButtonSandboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so that attaching is a separate step; the parent, if any,
    // still supplies layout params.
    View root = inflater.inflate(R.layout.wp_core_button_sandbox, parent, false);
    // A null parent with attachToParent true throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WpCoreButtonSandboxBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up; after a break it is the id of the view that was missing.
    int id;
    // Each failed lookup breaks out of this block and skips the rest, so only full success reaches
    // the return. Example: if btn_container is absent, action_strip_button is found and id becomes
    // R.id.btn_container. The break then skips the other thirteen lookups, and the exception names
    // btn_container.
    missingId: {
      id = R.id.action_strip_button;
      CoreButton actionStripButton = ViewBindings.findChildViewById(rootView, id);
      if (actionStripButton == null) {
        break missingId;
      }

      id = R.id.btn_container;
      LinearLayout btnContainer = ViewBindings.findChildViewById(rootView, id);
      if (btnContainer == null) {
        break missingId;
      }

      id = R.id.disabled_switch;
      SwitchCompat disabledSwitch = ViewBindings.findChildViewById(rootView, id);
      if (disabledSwitch == null) {
        break missingId;
      }

      id = R.id.floating_button;
      CoreButton floatingButton = ViewBindings.findChildViewById(rootView, id);
      if (floatingButton == null) {
        break missingId;
      }

      id = R.id.icon_switch;
      SwitchCompat iconSwitch = ViewBindings.findChildViewById(rootView, id);
      if (iconSwitch == null) {
        break missingId;
      }

      id = R.id.link_button;
      CoreButton linkButton = ViewBindings.findChildViewById(rootView, id);
      if (linkButton == null) {
        break missingId;
      }

      id = R.id.loading_switch;
      SwitchCompat loadingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (loadingSwitch == null) {
        break missingId;
      }

      id = R.id.match_button_one;
      CoreButton matchButtonOne = ViewBindings.findChildViewById(rootView, id);
      if (matchButtonOne == null) {
        break missingId;
      }

      id = R.id.match_button_two;
      CoreButton matchButtonTwo = ViewBindings.findChildViewById(rootView, id);
      if (matchButtonTwo == null) {
        break missingId;
      }

      id = R.id.orientation_switch;
      SwitchCompat orientationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (orientationSwitch == null) {
        break missingId;
      }

      // The root needs no lookup, since the child search covers only views below rootView; a root
      // that is not a RelativeLayout throws ClassCastException.
      RelativeLayout root = (RelativeLayout) rootView;

      // This resource id is spelled scrollView, unlike the snake_case ids around it, so any rename
      // of the id resource must match this reference.
      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.shortcut_button;
      CoreButton shortcutButton = ViewBindings.findChildViewById(rootView, id);
      if (shortcutButton == null) {
        break missingId;
      }

      id = R.id.standard_button;
      CoreButton standardButton = ViewBindings.findChildViewById(rootView, id);
      if (standardButton == null) {
        break missingId;
      }

      id = R.id.wrap_button_one;
      CoreButton wrapButtonOne = ViewBindings.findChildViewById(rootView, id);
      if (wrapButtonOne == null) {
        break missingId;
      }

      id = R.id.wrap_button_two;
      CoreButton wrapButtonTwo = ViewBindings.findChildViewById(rootView, id);
      if (wrapButtonTwo == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order; rootView and root are the same view,
      // passed twice.
      return new WpCoreButtonSandboxBinding((RelativeLayout) rootView, actionStripButton,
          btnContainer, disabledSwitch, floatingButton, iconSwitch, linkButton, loadingSwitch,
          matchButtonOne, matchButtonTwo, orientationSwitch, root, scrollView, shortcutButton,
          standardButton, wrapButtonOne, wrapButtonTwo);
    }
    // getResourceName turns the integer id into its package-qualified resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
