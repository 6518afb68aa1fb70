/*
 * View binding for a layout whose root is itself a FragmentContainerView. Both inflate overloads
 * turn the layout into views and pass the root to bind, which casts it and stores the same object
 * as both the root and the container field. Callers either inflate fresh views, optionally adding
 * them to a parent, or bind a view that was inflated elsewhere.
 */
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.brivitra.patientengagement.core.R;

/**
 * Binds the container that hosts the PDF viewer fragment, where the root view is the fragment
 * container itself.
 */
public final class WpPdfFragmentContainerViewBinding implements ViewBinding {
  @NonNull
  private final FragmentContainerView rootView;

  @NonNull
  public final FragmentContainerView fragmentContainerView;

  private WpPdfFragmentContainerViewBinding(@NonNull FragmentContainerView rootView,
      @NonNull FragmentContainerView fragmentContainerView) {
    this.rootView = rootView;
    this.fragmentContainerView = fragmentContainerView;
  }

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static WpPdfFragmentContainerViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from one and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WpPdfFragmentContainerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params here; the view is attached below, and only
    // when attachToParent is set, and the root view is returned rather than the parent.
    View root = inflater.inflate(R.layout.wp_pdf_fragment_container_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WpPdfFragmentContainerViewBinding bind(@NonNull View rootView) {
    // Fails with the argument's name even though the parameter is annotated non-null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root that is not a FragmentContainerView throws ClassCastException here.
    FragmentContainerView fragmentContainerView = (FragmentContainerView) rootView;
    return new WpPdfFragmentContainerViewBinding(fragmentContainerView, fragmentContainerView);
  }
}
