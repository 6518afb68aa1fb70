/*
 * A horizontal scroll view that forwards each scroll-position change to one optional
 * BoundsListener. Calling setOnScrollChangedListener again replaces the earlier listener, and
 * passing null turns forwarding off.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import epic.mychart.android.library.custominterfaces.BoundsListener;

@SuppressWarnings("unused")
public class CustomHorizontalScrollView extends HorizontalScrollView{
	private BoundsListener scrollListener;
	
	public CustomHorizontalScrollView(Context context) {
		super(context);
	}
	
	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onScrollChanged(int newX, int newY, int oldX, int oldY) {
		// The listener gets the new and old offsets, in the same order, before the base class
		// handles the change.
		if (scrollListener != null) {
			scrollListener.onBoundsChanged(newX, newY, oldX, oldY);
		}
		super.onScrollChanged(newX, newY, oldX, oldY);
	}
	
	public void setOnScrollChangedListener(BoundsListener listener) {
		scrollListener = listener;
	}
	
}
