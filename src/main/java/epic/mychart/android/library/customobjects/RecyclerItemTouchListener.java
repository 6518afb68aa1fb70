/*
 * Feeds every touch the RecyclerView sees to one GestureDetector without consuming any. Each
 * recognized gesture's coordinates are mapped to the child view under them before the callback is
 * called. The callback gets that view and its adapter position, which may be
 * RecyclerView.NO_POSITION when the view's position cannot be determined.
 */
package epic.mychart.android.library.customobjects;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.custominterfaces.RecyclerItemTouchCallback;

/**
 * Turns the touches on a RecyclerView into taps, long presses and double taps on the item under
 * the finger, reported with its adapter position.
 */
public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector gestureDetector;
    private final RecyclerItemTouchCallback callback;

    public RecyclerItemTouchListener(Context context, final RecyclerView recyclerView, RecyclerItemTouchCallback callback) {
        this.callback = callback;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    RecyclerItemTouchListener.this.callback.onItemClick(child, recyclerView.getChildAdapterPosition(child));
                }
                // A touch between or outside items reports nothing and is not counted as handled.
                return child != null;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    RecyclerItemTouchListener.this.callback.onItemDoubleClick(child, recyclerView.getChildAdapterPosition(child));
                }
                return child != null;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    RecyclerItemTouchListener.this.callback.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false never claims the gesture, so scrolling and the items' own touch handling
        // go on as before; for the same reason RecyclerView never calls onTouchEvent below.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
