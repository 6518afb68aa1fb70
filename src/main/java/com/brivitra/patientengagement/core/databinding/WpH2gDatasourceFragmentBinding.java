/*
 * Binds a data source screen layout: a linear-layout root with a title, a scroll view and a linear
 * layout used as a list root. Both inflate overloads pass the created view to bind. bind finds the
 * three children by ID, casts the root and builds the instance through the private constructor, so
 * callers never receive a partly bound object.
 */
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivitra.patientengagement.core.R;

public final class WpH2gDatasourceFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout wpCommunityDatasourceListroot;

  @NonNull
  public final ScrollView wpCommunityDatasourceScroll;

  @NonNull
  public final TextView wpCommunityDatasourceTitle;

  @NonNull
  public static WpH2gDatasourceFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WpH2gDatasourceFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's own root. The
    // optional attach below then adds it, and a null parent with attachToParent true throws.
    View root = inflater.inflate(R.layout.wp_h2g_datasource_fragment, parent, false);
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

  private WpH2gDatasourceFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout wpCommunityDatasourceListroot,
      @NonNull ScrollView wpCommunityDatasourceScroll,
      @NonNull TextView wpCommunityDatasourceTitle) {
    this.rootView = rootView;
    this.wpCommunityDatasourceListroot = wpCommunityDatasourceListroot;
    this.wpCommunityDatasourceScroll = wpCommunityDatasourceScroll;
    this.wpCommunityDatasourceTitle = wpCommunityDatasourceTitle;
  }

  @NonNull
  public static WpH2gDatasourceFragmentBinding bind(@NonNull View rootView) {
    // Look up each required child; the first one missing is reported by its resource name.
    int id;
    // Each lookup is an independent search from rootView, so the list root is found whether or not
    // it sits inside the scroll view. Order only decides which missing ID is reported.
    missingId: {
      id = R.id.wp_community_datasource_listroot;
      LinearLayout wpCommunityDatasourceListroot = ViewBindings.findChildViewById(rootView, id);
      if (wpCommunityDatasourceListroot == null) {
        break missingId;
      }

      id = R.id.wp_community_datasource_scroll;
      ScrollView wpCommunityDatasourceScroll = ViewBindings.findChildViewById(rootView, id);
      if (wpCommunityDatasourceScroll == null) {
        break missingId;
      }

      id = R.id.wp_community_datasource_title;
      TextView wpCommunityDatasourceTitle = ViewBindings.findChildViewById(rootView, id);
      if (wpCommunityDatasourceTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, a check that comes after the
      // children are found.
      return new WpH2gDatasourceFragmentBinding((LinearLayout) rootView,
          wpCommunityDatasourceListroot, wpCommunityDatasourceScroll, wpCommunityDatasourceTitle);
    }
    // id still holds the last assigned ID, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
