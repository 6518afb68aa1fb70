/*
 * A list view that shows a loading footer after its rows until it is told loading is done, and
 * that accepts several scroll listeners at once. The constructor installs one internal listener on
 * the base class, which relays each callback to every registered listener in registration order.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import epic.mychart.android.library.R;

import java.util.ArrayList;

public class GrowableListView extends ListView {
	
	View footerView;
  Context context;
  private final ArrayList<AbsListView.OnScrollListener> scrollListeners;
	/**
	 * True until the footer has been added or loading is done, so the footer is added at most
	 * once.
	 */
	boolean footerPending = true;
	
	public GrowableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
    this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The footer is inflated with this list as the parent for its layout params but is not
		// attached; showFooter attaches it.
		footerView = inflater.inflate(R.layout.wp_growable_footer, this, false);

		scrollListeners = new ArrayList<AbsListView.OnScrollListener>();

    super.setOnScrollListener(new AbsListView.OnScrollListener(){
      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for(AbsListView.OnScrollListener l : scrollListeners){
          if(l != null){
            l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
          }
        }
      }

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        for(AbsListView.OnScrollListener l : scrollListeners){
          if(l != null){
            l.onScrollStateChanged(view, scrollState);
          }
        }
      }
    });
	}
	
	public void showFooter() {
		if(footerPending) {
			footerPending = false;
			addFooterView(footerView);
		}
	}

	/**
	 * Everything is loaded: the loading footer goes and does not come back.
	 */
	public void setDoneLoading() {
		footerPending = false;
		removeFooterView(footerView);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		showFooter();
	}
  @Override
  public void setOnScrollListener(AbsListView.OnScrollListener l){
    // This adds rather than replaces, so each call registers one more listener. Listeners are
    // never removed, and null entries are skipped when callbacks are relayed.
    scrollListeners.add(l);
  }
}
