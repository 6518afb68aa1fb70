/*
 * Infers soft keyboard visibility from the global layout passes of a root view and reports only
 * changes to the listener. Each pass measures how far the root view's height extends below the
 * visible display frame. _isKeyboardShowing remembers the last reported state, so repeated layouts
 * in the same state trigger no callback.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.graphics.Rect;
import android.view.View;

public class KeyboardObserver {

    private IKeyboardListener _listener;
    private boolean _isKeyboardShowing = false;

    public KeyboardObserver(final View activityRootView, IKeyboardListener listener) {
        _listener = listener;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            //r will be populated with the coordinates of your view that area still visible.
            activityRootView.getWindowVisibleDisplayFrame(r);

            int heightDiff = activityRootView.getRootView().getHeight() - r.bottom;
            // if more than 15% of the screen, it's probably a keyboard...
            if (heightDiff > activityRootView.getRootView().getHeight() * 0.15) {
                if (!_isKeyboardShowing) {
                    _isKeyboardShowing = true;
                    if (_listener != null) {
                        _listener.onKeyboardVisibilityChanged(true);
                    }
                }
            } else {
                if (_isKeyboardShowing) {
                    _isKeyboardShowing = false;
                    if (_listener != null) {
                        _listener.onKeyboardVisibilityChanged(false);
                    }
                }
            }
        });
    }

    public interface IKeyboardListener {
        void onKeyboardVisibilityChanged(boolean visible);
    }
}
