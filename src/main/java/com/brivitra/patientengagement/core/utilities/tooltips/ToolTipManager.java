/*
 * Keeps a process-wide set of three draggable debug overlay views and the switches that turn them
 * on. createToolTips attaches each enabled view to the nearest FrameLayout above the activity's
 * content view and detaches disabled ones. Positions are kept per view class in toolPoint.
 * ToolTipView writes a position there while being dragged and reapplies it when a view is built or
 * its owner resumes, so a new view for another activity opens where the last one was left.
 * ToolTipSelectorFragment flips the switches through setToolTipActive.
 */
package com.brivitra.patientengagement.core.utilities.tooltips;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;

import java.util.HashMap;

public class ToolTipManager {
    private static ToolTipManager _instance = new ToolTipManager();
    /**
     * Index order must match toolTipsEnabled and the labels in getToolTips; for example, index 1
     * is LocaleToolTip, labelled "Locales".
     */
    private ToolTip[] toolTips = {new WebSessionManagerToolTip(), new LocaleToolTip(), new KeypairToolTip()};
    /**
     * All off at start; getActiveToolTips hands out this very array rather than a copy.
     */
    private boolean[] toolTipsEnabled = {false, false, false};
    /**
     * Keyed by the view's runtime class, so the position outlives any single view instance.
     */
    private HashMap<Class<? extends ToolTipView>, Point> toolPoint = new HashMap<>();

    /**
     * Raw-typed accessor through which ToolTipView reads and writes positions.
     */
    public static HashMap getToolPoints(ToolTipManager instance) {
        return instance.toolPoint;
    }

    private ToolTipManager() {
    }

    /**
     * Attaches only when a FrameLayout is found and it is not already the parent. A view can have
     * just one parent, so it is first removed from any previous one. Elevation 24 and bringToFront
     * draw it above the content. onSetUpLayout runs only on an actual attach, which for
     * LocaleToolTipView starts a refresh loop.
     */
    private static void addToolView(Activity context, ToolTipView toolView) {
        FrameLayout main = getParentFramelayout(context.findViewById(android.R.id.content));
        if (main != null && main != toolView.getParent()) {
            if (toolView.getParent() != null) {
                ((ViewGroup) toolView.getParent()).removeView(toolView);
            }
            main.addView(toolView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            toolView.setElevation(24);
            toolView.bringToFront();
            toolView.onSetUpLayout();
        }
    }

    public static ToolTipManager getInstance() {
        return _instance;
    }

    public static void createToolTips(Activity context) {
        IApplicationComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // Runs when the API is missing or the build is internal; otherwise nothing is attached or
        // removed.
        if (api == null || api.isInternalBuild()) {
            for (int x = 0; x < _instance.toolTips.length; x++) {
                if (_instance.toolTipsEnabled[x]) {
                    // getToolView may build a fresh view when the activity differs from the one
                    // cached.
                    ToolTipView toolView = _instance.toolTips[x].getToolView(context);
                    if (toolView != null) {
                        addToolView(context, toolView);
                    }
                } else {
                    // For a disabled tooltip, getToolView is still called and may build a view; it
                    // is removed only if it currently has a parent.
                    if (_instance.toolTips[x].getToolView(context).getParent() != null) {
                        View toolTip = _instance.toolTips[x].getToolView(context);
                        ((ViewGroup) toolTip.getParent()).removeView(toolTip);
                    }
                }
            }
        }
    }

    public static boolean[] getActiveToolTips() {
        return _instance.toolTipsEnabled;
    }

    /**
     * Starts from the parent, never the view itself. For example, content inside a LinearLayout
     * inside a FrameLayout returns that FrameLayout. It returns null once the chain reaches a
     * parent that is not a View.
     */
    private static FrameLayout getParentFramelayout(View view) {
        if (view == null || view.getParent() == null || !(view.getParent() instanceof View)) {
            return null;
        }
        View _view = (View) view.getParent();
        if (_view instanceof FrameLayout) {
            return (FrameLayout) _view;
        } else {
            return getParentFramelayout(_view);
        }
    }

    /**
     * Labels in the same order as toolTips and toolTipsEnabled.
     */
    public static CharSequence[] getToolTips() {
        return new CharSequence[]{"Web Session Manager", "Locales", "Keypair"};
    }

    /**
     * Index must be 0 to 2. The new state takes effect on the next createToolTips call.
     */
    public static void setToolTipActive(int index, boolean toolTipsEnabled) {
        _instance.toolTipsEnabled[index] = toolTipsEnabled;
    }

    public static abstract class ToolTipView extends FrameLayout implements LifecycleObserver {

        /**
         * Offset from the finger's raw screen position to the view's position, taken at
         * ACTION_DOWN.
         */
        float dX;
        float dY;

        /**
         * Registers as a lifecycle observer only when the context is a LifecycleOwner; otherwise
         * onDestroy and startCamera are never triggered.
         */
        public ToolTipView(Context context) {
            super(context);
            if (context instanceof LifecycleOwner) {
                ((LifecycleOwner) context).getLifecycle().addObserver(this);
            }
        }

        /**
         * Inflates the layout as a single child, then moves the view to any position saved for its
         * class.
         */
        public void setLayout(int layout) {
            View root = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layout, null, false);
            addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            setToLastPoint();
        }

        public abstract void onSetUpLayout();

        private void setToLastPoint() {
            Point point = (Point) getToolPoints(getInstance()).get(this.getClass());
            if (point != null) {
                setPoint(point.x, point.y);
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {}

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Example: the view at x 100 and the finger at raw x 130 give dX -30. Moving the
            // finger to 200 puts the view at 170, and (170, y) is saved for this class.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dX = getX() - event.getRawX();
                    dY = getY() - event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    float newX = event.getRawX() + dX;
                    float newY = event.getRawY() + dY;
                    setPoint(newX, newY);
                    getToolPoints(getInstance()).remove(this.getClass());
                    getToolPoints(getInstance()).put(this.getClass(), new Point((int) newX, (int) newY));
                    break;

                // Any other action, including ACTION_UP, is left unconsumed.
                default:
                    return false;
            }
            return true;
        }

        private void setPoint(float x, float y) {
            // A zero-duration animation moves the view at once.
            animate().x(x).y(y).setDuration(0).start();

        }

        /**
         * On each resume of the owner, the view returns to the last position saved for its class.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void startCamera() {
            setToLastPoint();
        }
    }

    public interface ToolTip {
        ToolTipView getToolView(Context context);
    }
}
