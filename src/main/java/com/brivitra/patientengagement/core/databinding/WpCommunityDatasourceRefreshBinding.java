/*
 * Binds the wp_community_datasource_refresh layout to typed fields. inflate builds the view tree
 * from that layout and passes its root to bind. bind looks up ten required views by id and casts
 * the root, then either returns a binding that holds them all or throws a NullPointerException
 * naming the first id it could not find. The root must be a LinearLayout, and it also serves as
 * wpH2gRefreshBanner, so that field and getRoot() return the same object. Every field is final and
 * set once in the private constructor.
 */
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

public final class WpCommunityDatasourceRefreshBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CoreButton wpH2gLoadingActionButton;

  @NonNull
  public final LinearLayout wpH2gLoadingBanner;

  @NonNull
  public final TextView wpH2gLoadingBannerTitle;

  @NonNull
  public final ImageView wpH2gLoadingIcon;

  @NonNull
  public final LinearLayout wpH2gMainBanner;

  @NonNull
  public final CoreButton wpH2gRefreshActionButton;

  /**
   * Same object as the root view, not a child; bind fills it by casting rootView rather than by an
   * id lookup.
   */
  @NonNull
  public final LinearLayout wpH2gRefreshBanner;

  @NonNull
  public final TextView wpH2gRefreshBannerText;

  @NonNull
  public final TextView wpH2gRefreshBannerTitle;

  @NonNull
  public final ImageView wpH2gRefreshIcon;

  private WpCommunityDatasourceRefreshBinding(@NonNull LinearLayout rootView,
      @NonNull CoreButton wpH2gLoadingActionButton, @NonNull LinearLayout wpH2gLoadingBanner,
      @NonNull TextView wpH2gLoadingBannerTitle, @NonNull ImageView wpH2gLoadingIcon,
      @NonNull LinearLayout wpH2gMainBanner, @NonNull CoreButton wpH2gRefreshActionButton,
      @NonNull LinearLayout wpH2gRefreshBanner, @NonNull TextView wpH2gRefreshBannerText,
      @NonNull TextView wpH2gRefreshBannerTitle, @NonNull ImageView wpH2gRefreshIcon) {
    this.rootView = rootView;
    this.wpH2gLoadingActionButton = wpH2gLoadingActionButton;
    this.wpH2gLoadingBanner = wpH2gLoadingBanner;
    this.wpH2gLoadingBannerTitle = wpH2gLoadingBannerTitle;
    this.wpH2gLoadingIcon = wpH2gLoadingIcon;
    this.wpH2gMainBanner = wpH2gMainBanner;
    this.wpH2gRefreshActionButton = wpH2gRefreshActionButton;
    this.wpH2gRefreshBanner = wpH2gRefreshBanner;
    this.wpH2gRefreshBannerText = wpH2gRefreshBannerText;
    this.wpH2gRefreshBannerTitle = wpH2gRefreshBannerTitle;
    this.wpH2gRefreshIcon = wpH2gRefreshIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WpCommunityDatasourceRefreshBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WpCommunityDatasourceRefreshBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent, if given, only supplies layout params;
    // attaching is the separate step below.
    View root = inflater.inflate(R.layout.wp_community_datasource_refresh, parent, false);
    // If attachToParent is true but parent is null, this throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WpCommunityDatasourceRefreshBinding bind(@NonNull View rootView) {
    // id always holds the id of the lookup just tried, so after a break it names the view that was
    // missing.
    int id;
    // A failed lookup breaks out of this block and skips every later lookup; only a full set of
    // views reaches the return. Example: if wp_h2g_loading_icon is absent, the first three lookups
    // succeed and id becomes R.id.wp_h2g_loading_icon. The break then skips the remaining five
    // lookups, and the exception names that id.
    missingId: {
      id = R.id.wp_h2g_loading_action_button;
      CoreButton wpH2gLoadingActionButton = ViewBindings.findChildViewById(rootView, id);
      if (wpH2gLoadingActionButton == null) {
        break missingId;
      }

      id = R.id.wp_h2g_loading_banner;
      LinearLayout wpH2gLoadingBanner = ViewBindings.findChildViewById(rootView, id);
      if (wpH2gLoadingBanner == null) {
        break missingId;
      }

      id = R.id.wp_h2g_loading_banner_title;
      TextView wpH2gLoadingBannerTitle = ViewBindings.findChildViewById(rootView, id);
      if (wpH2gLoadingBannerTitle == null) {
        break missingId;
      }

      id = R.id.wp_h2g_loading_icon;
      ImageView wpH2gLoadingIcon = ViewBindings.findChildViewById(rootView, id);
      if (wpH2gLoadingIcon == null) {
        break missingId;
      }

      id = R.id.wp_h2g_main_banner;
      LinearLayout wpH2gMainBanner = ViewBindings.findChildViewById(rootView, id);
      if (wpH2gMainBanner == null) {
        break missingId;
      }

      id = R.id.wp_h2g_refresh_action_button;
      CoreButton wpH2gRefreshActionButton = ViewBindings.findChildViewById(rootView, id);
      if (wpH2gRefreshActionButton == null) {
        break missingId;
      }

      // The child search only looks below rootView, so the refresh banner, being the root itself,
      // is taken by cast; a root that is not a LinearLayout throws ClassCastException here.
      LinearLayout wpH2gRefreshBanner = (LinearLayout) rootView;

      id = R.id.wp_h2g_refresh_banner_text;
      TextView wpH2gRefreshBannerText = ViewBindings.findChildViewById(rootView, id);
      if (wpH2gRefreshBannerText == null) {
        break missingId;
      }

      id = R.id.wp_h2g_refresh_banner_title;
      TextView wpH2gRefreshBannerTitle = ViewBindings.findChildViewById(rootView, id);
      if (wpH2gRefreshBannerTitle == null) {
        break missingId;
      }

      id = R.id.wp_h2g_refresh_icon;
      ImageView wpH2gRefreshIcon = ViewBindings.findChildViewById(rootView, id);
      if (wpH2gRefreshIcon == null) {
        break missingId;
      }

      return new WpCommunityDatasourceRefreshBinding((LinearLayout) rootView,
          wpH2gLoadingActionButton, wpH2gLoadingBanner, wpH2gLoadingBannerTitle, wpH2gLoadingIcon,
          wpH2gMainBanner, wpH2gRefreshActionButton, wpH2gRefreshBanner, wpH2gRefreshBannerText,
          wpH2gRefreshBannerTitle, wpH2gRefreshIcon);
    }
    // Reached only through a break; the resource name makes the error message readable instead of
    // showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
