/*
 * Defines the calls a sticky-header decoration makes into its adapter: mapping rows to headers,
 * making and binding the header view, and reporting it pinned or hidden.
 */
package epic.mychart.android.library.customadapters.StickyHeaderSectionAdapter;

import android.content.Context;
import android.view.View;

public interface StickyHeaderCallbacks {
    void hideHeader();
    void setPinnedHeader(int headerPosition, int pinnedTop, View pinnedView);
    boolean isHeaderPosition(int pos);
    int getHeaderPositionFor(int adapterPosition);
    void bindHeaderView(View header, int headerPosition);
    View createHeaderView(Context context, int headerPosition);
}
