/*
 * Binds one data source list entry: a linear-layout root with a logo image, a name text and an
 * error indicator image. inflate with a parent supplies layout params and optionally attaches the
 * row. Both overloads then call bind, which requires all three children, casts the root and is the
 * only way to build the binding.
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

public final class WpH2gDatasourceItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView wpCommunityDatasourceErrorIndicator;

  @NonNull
  public final ImageView wpCommunityDatasourceLogo;

  @NonNull
  public final TextView wpCommunityDatasourceName;

  @NonNull
  public static WpH2gDatasourceItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WpH2gDatasourceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed, so the returned view is the row itself. attachToParent true with a
    // null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.wp_h2g_datasource_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  private WpH2gDatasourceItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView wpCommunityDatasourceErrorIndicator,
      @NonNull ImageView wpCommunityDatasourceLogo,
      @NonNull TextView wpCommunityDatasourceName) {
    this.rootView = rootView;
    this.wpCommunityDatasourceErrorIndicator = wpCommunityDatasourceErrorIndicator;
    this.wpCommunityDatasourceLogo = wpCommunityDatasourceLogo;
    this.wpCommunityDatasourceName = wpCommunityDatasourceName;
  }

  @NonNull
  public static WpH2gDatasourceItemBinding bind(@NonNull View rootView) {
    // Look up each required child; the first one missing is reported by its resource name.
    int id;
    // The error indicator is looked up first, so when it and other children are missing, it is the
    // one named in the exception.
    missingId: {
      id = R.id.wp_community_datasource_error_indicator;
      ImageView wpCommunityDatasourceErrorIndicator = ViewBindings.findChildViewById(rootView, id);
      if (wpCommunityDatasourceErrorIndicator == null) {
        break missingId;
      }

      id = R.id.wp_community_datasource_logo;
      ImageView wpCommunityDatasourceLogo = ViewBindings.findChildViewById(rootView, id);
      if (wpCommunityDatasourceLogo == null) {
        break missingId;
      }

      id = R.id.wp_community_datasource_name;
      TextView wpCommunityDatasourceName = ViewBindings.findChildViewById(rootView, id);
      if (wpCommunityDatasourceName == null) {
        break missingId;
      }

      // All three children are non-null at this point, but a root that is not a LinearLayout still
      // throws ClassCastException.
      return new WpH2gDatasourceItemBinding((LinearLayout) rootView,
          wpCommunityDatasourceErrorIndicator, wpCommunityDatasourceLogo, wpCommunityDatasourceName);
    }
    // Throws NullPointerException rather than returning null, so callers get either a full binding
    // or an exception naming the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
