/*
 * Binds a banner layout with a frame-layout root. The root holds a standard banner text, a
 * large-font text inside its own linear container, a tap-for-detail text, a dismiss image and a
 * warning image. All six children are required: bind looks them up in a fixed order and stops at
 * the first absent one. Both inflate overloads end in bind, the sole route to the private
 * constructor.
 */
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.ui.MyChartTextView;

public final class WpH2gBannerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyChartTextView wpBannerText;

  @NonNull
  public final MyChartTextView wpBannerTextLargeFont;

  @NonNull
  public final LinearLayout wpBannerTextLargeFontContainer;

  @NonNull
  public final MyChartTextView wpBannerTextTapForDetail;

  @NonNull
  public final ImageView wpDismissButton;

  @NonNull
  public final ImageView wpWarningImage;

  @NonNull
  public static WpH2gBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WpH2gBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attachment happens through addView below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.wp_h2g_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  private WpH2gBannerBinding(@NonNull FrameLayout rootView, @NonNull MyChartTextView wpBannerText,
      @NonNull MyChartTextView wpBannerTextLargeFont,
      @NonNull LinearLayout wpBannerTextLargeFontContainer,
      @NonNull MyChartTextView wpBannerTextTapForDetail, @NonNull ImageView wpDismissButton,
      @NonNull ImageView wpWarningImage) {
    this.rootView = rootView;
    this.wpBannerText = wpBannerText;
    this.wpBannerTextLargeFont = wpBannerTextLargeFont;
    this.wpBannerTextLargeFontContainer = wpBannerTextLargeFontContainer;
    this.wpBannerTextTapForDetail = wpBannerTextTapForDetail;
    this.wpDismissButton = wpDismissButton;
    this.wpWarningImage = wpWarningImage;
  }

  @NonNull
  public static WpH2gBannerBinding bind(@NonNull View rootView) {
    // Look up each required child; the first one missing is reported by its resource name.
    int id;
    // The six lookups run in field order, and each assigns id first so the exception after the
    // block can name the missing view. findChildViewById skips rootView itself and searches its
    // descendants.
    missingId: {
      id = R.id.wp_banner_text;
      MyChartTextView wpBannerText = ViewBindings.findChildViewById(rootView, id);
      if (wpBannerText == null) {
        break missingId;
      }

      id = R.id.wp_banner_text_large_font;
      MyChartTextView wpBannerTextLargeFont = ViewBindings.findChildViewById(rootView, id);
      if (wpBannerTextLargeFont == null) {
        break missingId;
      }

      // The container and the large-font text are each searched from the root. The text is
      // therefore found wherever it sits below the root, not only inside this container.
      id = R.id.wp_banner_text_large_font_container;
      LinearLayout wpBannerTextLargeFontContainer = ViewBindings.findChildViewById(rootView, id);
      if (wpBannerTextLargeFontContainer == null) {
        break missingId;
      }

      id = R.id.wp_banner_text_tap_for_detail;
      MyChartTextView wpBannerTextTapForDetail = ViewBindings.findChildViewById(rootView, id);
      if (wpBannerTextTapForDetail == null) {
        break missingId;
      }

      id = R.id.wp_dismiss_button;
      ImageView wpDismissButton = ViewBindings.findChildViewById(rootView, id);
      if (wpDismissButton == null) {
        break missingId;
      }

      id = R.id.wp_warning_image;
      ImageView wpWarningImage = ViewBindings.findChildViewById(rootView, id);
      if (wpWarningImage == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException, but only after every child was
      // found.
      return new WpH2gBannerBinding((FrameLayout) rootView, wpBannerText, wpBannerTextLargeFont,
          wpBannerTextLargeFontContainer, wpBannerTextTapForDetail, wpDismissButton, wpWarningImage);
    }
    // Reached only through a break. The message carries the package-qualified resource name of the
    // first missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
