/*
 * Binds a loading dialog layout whose linear-layout root doubles as the loading container, holding
 * a progress bar and a message text. Both inflate overloads end in bind, which casts the root,
 * finds the two children and only then calls the private constructor. As a result,
 * LoadingContainer and rootView always refer to the same object.
 */
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.ui.MyChartTextView;

public final class WpLoadingDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout LoadingContainer;

  @NonNull
  public final ProgressBar LoadingProgress;

  @NonNull
  public final MyChartTextView wpLoadingMessage;

  @NonNull
  public static WpLoadingDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WpLoadingDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is separate from inflation, so with attachToParent true the parent must be
    // non-null.
    View root = inflater.inflate(R.layout.wp_loading_dialog, parent, false);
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

  private WpLoadingDialogBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout LoadingContainer, @NonNull ProgressBar LoadingProgress,
      @NonNull MyChartTextView wpLoadingMessage) {
    this.rootView = rootView;
    this.LoadingContainer = LoadingContainer;
    this.LoadingProgress = LoadingProgress;
    this.wpLoadingMessage = wpLoadingMessage;
  }

  @NonNull
  public static WpLoadingDialogBinding bind(@NonNull View rootView) {
    // The root itself is the loading container; the remaining children are looked up by ID.
    LinearLayout LoadingContainer = (LinearLayout) rootView;

    // The cast above runs before any lookup, so a root of the wrong type throws ClassCastException
    // before a missing child could be reported.
    int id;
    missingId: {
      // The progress bar is checked before the message, so if both are absent the exception names
      // the progress bar's ID.
      id = R.id.Loading_Progress;
      ProgressBar LoadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (LoadingProgress == null) {
        break missingId;
      }

      id = R.id.wp_loading_message;
      MyChartTextView wpLoadingMessage = ViewBindings.findChildViewById(rootView, id);
      if (wpLoadingMessage == null) {
        break missingId;
      }

      return new WpLoadingDialogBinding((LinearLayout) rootView, LoadingContainer, LoadingProgress,
          wpLoadingMessage);
    }
    // id holds the ID that failed, and getResourceName turns it into a package-qualified name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
