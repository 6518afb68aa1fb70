package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that can be locked in place.
 */
@SuppressWarnings("unused")
public class LockingViewPager extends ViewPager {
  private boolean locked = false;

  public LockingViewPager(Context context) {
    super(context);
  }

  public LockingViewPager(Context context, AttributeSet attrs){
      super(context, attrs);
  }

  /**
   * Returns if the locking view pager is locked or not.
   *
   * @return is locked
   */
  public boolean isLocked() {
    return locked;
  }

  @Override
  public boolean arrowScroll(int direction) {
    // While locked, arrow keys, intercepted touches and direct touches are all refused, so neither
    // keys nor swipes can change the page.
    if (isLocked()) {
      return false;
    }
    return super.arrowScroll(direction);
  }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (isLocked()) {
      return false;
    }
    return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
    if (isLocked()) {
      return false;
    }
    return super.onTouchEvent(event);
	}
	
	/** 
	 * sets the view pager's touch/swipe controls to a certain lock state
	 * @param locked pass true to lock controls, false to unlock them
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
}
