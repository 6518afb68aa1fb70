/*
 * Binds the embedded video layout: a relative-layout root holding a card container, a web view
 * player and a close button. Callers either inflate the layout, optionally adding it to a parent,
 * or pass an already inflated view to bind. Both paths end in bind, which finds each child by ID
 * and is the only caller of the private constructor, so every public field is non-null once an
 * instance exists.
 */
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

public final class WpEmbeddedVideoFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView wpEmbeddedVideoContainer;

  @NonNull
  public final WebView wpEmbeddedVideoPlayer;

  @NonNull
  public final CoreButton wpVideoCloseButton;

  @NonNull
  public static WpEmbeddedVideoFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WpEmbeddedVideoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root, and
    // attaching happens separately below. With attachToParent true the parent must be non-null, or
    // addView throws.
    View root = inflater.inflate(R.layout.wp_embedded_video_fragment, parent, false);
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

  private WpEmbeddedVideoFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull CardView wpEmbeddedVideoContainer, @NonNull WebView wpEmbeddedVideoPlayer,
      @NonNull CoreButton wpVideoCloseButton) {
    this.rootView = rootView;
    this.wpEmbeddedVideoContainer = wpEmbeddedVideoContainer;
    this.wpEmbeddedVideoPlayer = wpEmbeddedVideoPlayer;
    this.wpVideoCloseButton = wpVideoCloseButton;
  }

  @NonNull
  public static WpEmbeddedVideoFragmentBinding bind(@NonNull View rootView) {
    // Look up each required child; the first one missing is reported by its resource name.
    int id;
    // Each step sets id before its lookup, so after a break id still holds the ID that failed.
    // findChildViewById searches the views below rootView, not the root itself.
    missingId: {
      id = R.id.wp_embedded_video_container;
      CardView wpEmbeddedVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (wpEmbeddedVideoContainer == null) {
        break missingId;
      }

      id = R.id.wp_embedded_video_player;
      WebView wpEmbeddedVideoPlayer = ViewBindings.findChildViewById(rootView, id);
      if (wpEmbeddedVideoPlayer == null) {
        break missingId;
      }

      id = R.id.wp_video_close_button;
      CoreButton wpVideoCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (wpVideoCloseButton == null) {
        break missingId;
      }

      // The cast runs only after all three children are found, so a root that is not a
      // RelativeLayout throws ClassCastException here.
      return new WpEmbeddedVideoFragmentBinding((RelativeLayout) rootView,
          wpEmbeddedVideoContainer, wpEmbeddedVideoPlayer, wpVideoCloseButton);
    }
    // getResourceName gives the package-qualified name, such as package:id/wp_video_close_button
    // when the close button is the first missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
