package com.brivitra.patientengagement.homepage.header;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.MenuLaunchHandler;

/**
 * The home page screen behind the header: the header asks it to lay overlays over its content
 * (the person switcher, fun facts, the blur), to animate them, to make room for the header, and
 * tells it which person was picked.
 */
public interface HeaderListener extends MenuLaunchHandler {

    void setHeaderHeight(int height);

    boolean isAnimating();

    boolean isSelectorEnabled();

    boolean isSelectionVisible();

    View getHeaderView();

    void refresh();

    void reset();

    void collapse();

    void scrollToTopOnly();

    void setLoading(boolean loading);

    void showPanel();

    void hidePanel();

    void onDismiss();

    void onPersonSelected(IPEPerson person);

    void onSelectorClosed(boolean animated);

    void animateContentOffset(boolean show, int offset);

    void setOverlayContent(ViewGroup content, FrameLayout.LayoutParams params);

    void attachClickListener(View overlayView, View.OnClickListener clickListener);

    void animateHeight(int height, Animation.AnimationListener listener, int duration);

    void animateVisibility(int duration, Animation.AnimationListener listener, boolean fadeIn);

    void setActionButton(View.OnClickListener clickListener, int buttonState);

    void setMargins(int left, int top, int right, int bottom);
}
