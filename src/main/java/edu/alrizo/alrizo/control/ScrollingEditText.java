package edu.alrizo.alrizo.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.material.textfield.TextInputEditText;

/**
 * This class is an extension of the {@link com.google.android.material.textfield.TextInputEditText}
 * class that prevents the parent {@link android.view.ScrollView} from being allowed to process
 * touch events during certain actions, such as scrolling.
 *
 */
public class ScrollingEditText extends TextInputEditText {

	public ScrollingEditText(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	public ScrollingEditText(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public ScrollingEditText(Context context){
		super(context);
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Call super since we want regular touch to work
        // We also want to call this first to get results from super in return value later
        super.onTouchEvent(event);

        // Disallow the touch request for parent scroll on touch of child view
        getParent().requestDisallowInterceptTouchEvent(true);

        // Handle the action based on the event type
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Consume up and down; super already performs the click on up
            case MotionEvent.ACTION_UP:
                // Give scrolling back to the parent once the touch ends.
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            case MotionEvent.ACTION_DOWN:
                return true;

            // Default case is to return false. Basically this method is not consuming touches.
            default:
                // Returning false lets the touch go on to other handlers.
                return false;
        }
    }

    @Override
    public boolean performClick() {
        // Call through to super
        super.performClick();
        
        // Re-enable scrolling
        getParent().requestDisallowInterceptTouchEvent(false);

        return true;
    }
}
