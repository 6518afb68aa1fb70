/*
 * Binds a bottom navigation item layout: a relative-layout root with a count text view, an icon
 * image view and a label. Inflation with or without a parent leads into bind, which resolves the
 * three children in order. bind is the only path to the private constructor, so the fields are
 * never null once an instance exists.
 */
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;

public final class WpGenBottomNavigationItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView wpCount;

  @NonNull
  public final ImageLoaderImageView wpIcon;

  @NonNull
  public final MyChartTextView wpLabel;

  @NonNull
  public static WpGenBottomNavigationItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WpGenBottomNavigationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the returned view is always the layout root
    // rather than the parent. A true flag with a null parent throws from addView.
    View root = inflater.inflate(R.layout.wp_gen_bottom_navigation_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  private WpGenBottomNavigationItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView wpCount, @NonNull ImageLoaderImageView wpIcon,
      @NonNull MyChartTextView wpLabel) {
    this.rootView = rootView;
    this.wpCount = wpCount;
    this.wpIcon = wpIcon;
    this.wpLabel = wpLabel;
  }

  @NonNull
  public static WpGenBottomNavigationItemBinding bind(@NonNull View rootView) {
    // Look up each required child; the first one missing is reported by its resource name.
    int id;
    // id is reassigned before every lookup, so after a break it names the child that was absent.
    // With both wp_count and wp_icon missing, only wp_count is reported.
    missingId: {
      id = R.id.wp_count;
      TextView wpCount = ViewBindings.findChildViewById(rootView, id);
      if (wpCount == null) {
        break missingId;
      }

      id = R.id.wp_icon;
      ImageLoaderImageView wpIcon = ViewBindings.findChildViewById(rootView, id);
      if (wpIcon == null) {
        break missingId;
      }

      id = R.id.wp_label;
      MyChartTextView wpLabel = ViewBindings.findChildViewById(rootView, id);
      if (wpLabel == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only once all children exist, so a missing child is reported
      // before a wrong root type.
      return new WpGenBottomNavigationItemBinding((RelativeLayout) rootView, wpCount, wpIcon,
          wpLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
