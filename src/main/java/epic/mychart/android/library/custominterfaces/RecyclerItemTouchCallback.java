package epic.mychart.android.library.custominterfaces;

import android.view.View;

/**
 * The taps on the items of a RecyclerView, as RecyclerItemTouchListener reports them.
 */
public interface RecyclerItemTouchCallback {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);

    void onItemDoubleClick(View view, int position);
}
