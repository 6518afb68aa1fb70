/*
 * Keeps one shared manager that holds a boolean flag array and a map from each tool-tip view
 * subclass to the point where it was last dragged. The nested abstract view follows the user's
 * finger when dragged, records where it ends up, and moves back to that saved point when its
 * layout is set or its lifecycle owner resumes. Positions are keyed by the concrete class, so
 * instances of one subclass share a single saved point.
 */
package epic.mychart.android.library.utilities.tooltips;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.HashMap;

public class ToolTipManager {
    /**
     * The shared instance that all static accessors read, so saved positions outlive any single
     * view.
     */
    public static ToolTipManager instance = new ToolTipManager();
    public boolean[] visibilityFlags = new boolean[] { false };
    public HashMap<Class<? extends ToolTipView>, Point> positions;

    public ToolTipManager() {
        positions = new HashMap();
    }

    public static ToolTipManager getInstance() {
        return instance;
    }

    public static boolean[] getVisibilityFlags() {
        return instance.visibilityFlags;
    }

    public static HashMap<Class<? extends ToolTipView>, Point> getPositions(ToolTipManager manager) {
        return manager.positions;
    }

    /**
     * The index must be below the array length, which is one here; otherwise the write throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void setVisibilityFlag(int index, boolean value) {
        instance.visibilityFlags[index] = value;
    }

    @SuppressWarnings("unused")
    public static void attachActivity(Activity activity) {
    }

    /**
     * Add all instances of ToolTipView here. Make sure to also add {@link #visibilityFlags}.
     */
    public static CharSequence[] getNames() {
        return new CharSequence[] {
                "Web Session Manager"
        };
    }

    /**
     * Implemented by the managers of the individual tool tips (one per entry of getNames).
     */
    public interface ToolTipListener {
    }

    public static abstract class ToolTipView extends FrameLayout implements LifecycleObserver {
        public float offsetX;
        public float offsetY;

        protected ToolTipView(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Stores the gap between the view origin and the finger in screen coordinates;
                    // a view at x=100 touched at raw x=130 gives offsetX=-30.
                    offsetX = getX() - event.getRawX();
                    offsetY = getY() - event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Adding the gap keeps the grab point under the finger: a raw x of 200 places
                    // the view at 170.
                    float x = event.getRawX() + offsetX;
                    float y = event.getRawY() + offsetY;
                    moveTo(x, y);
                    getPositions(getInstance()).remove(getClass());
                    // Saves the position truncated to whole pixels, which updatePosition reads
                    // back later.
                    getPositions(getInstance()).put(getClass(), new Point((int)x, (int)y));
                    break;
                default:
                    // Consuming ACTION_DOWN is what lets the view receive the following move
                    // events; other actions are passed on.
                    return false;
            }

            return true;
        }

        public void setLayout(@LayoutRes int layoutResId) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            addView(inflater.inflate(layoutResId, null, false),
                    new ViewGroup.LayoutParams(
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

            updatePosition();
        }

        private void updatePosition() {
            Point point = getPositions(getInstance()).get(getClass());

            // With no saved entry the view keeps the place given by its layout.
            if (point != null) {
                moveTo(point.x, point.y);
            }
        }

        /**
         * Runs only after the view is registered as an observer of a lifecycle.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void startCamera() {
            updatePosition();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestory() {

        }

        private void moveTo(float x, float y) {
            // A zero duration applies the new x and y at once.
            animate().x(x).y(y).setDuration(0).start();
        }
    }
}
