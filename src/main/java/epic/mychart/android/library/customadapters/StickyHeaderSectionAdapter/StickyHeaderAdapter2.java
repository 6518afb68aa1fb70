/*
 * Flattens a list of sections into RecyclerView rows and draws the current section's header pinned
 * at the top. ItemCache walks the sections and keeps one entry per row, holding its section index,
 * item index, header flag and view type. Every count, view type and bind lookup goes through that
 * cache. Sections report changes through the static helpers, which post a runnable to the attached
 * RecyclerView; it rebuilds the cache and sends a ranged notification, or a full reload when the
 * counts disagree. StickyHeaderDecoration asks this adapter for each row's section, and
 * HeaderTouchListener turns a tap inside the pinned area into a bindStickyView call.
 */
package epic.mychart.android.library.customadapters.StickyHeaderSectionAdapter;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.model.PEIndexRange;
import com.brivitra.patientengagement.core.mvvmObserver.IPEListEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.mvvmObserver.PEListObservable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class StickyHeaderAdapter2 extends RecyclerView.Adapter implements StickyHeaderCallbacks {
    /**
     * Static accessors expose private state to the nested classes; getSectionStart yields null
     * when the section is not in the list.
     */
    public static List getSections(StickyHeaderAdapter2 adapter) { return adapter.sections; }
    private List sections = new ArrayList();
    public static ItemCache getItemCache(StickyHeaderAdapter2 adapter) { return adapter.itemCache; }
    private final ItemCache itemCache = new ItemCache();
    public static Integer getSectionStart(StickyHeaderAdapter2 adapter, Section section) { return adapter.findStartPosition(section); }
    /**
     * Held weakly so the adapter does not keep the RecyclerView reachable. It is empty until
     * onAttachedToRecyclerView, and while it is empty every posted change is skipped.
     */
    private WeakReference recyclerRef = new WeakReference(null);
    private final HeaderTouchListener touchListener = new HeaderTouchListener();
    private RecyclerView.ItemDecoration stickyDecoration;
    /**
     * Created once in the constructor by createStickyView and returned by createHeaderView for
     * every section, so each section's header is bound onto this same view before it is drawn.
     */
    private final View headerView;

    /**
     * Called with the section index and the shared header view when both the press and the release
     * land inside the pinned header.
     */
    public abstract void bindStickyView(int position, View view);
    public abstract View createStickyView(Context context);

    @Override
    public final int getHeaderPositionFor(int itemPosition) {
        if(itemPosition < 0 || itemPosition >= itemCache.getCount())
            return RecyclerView.NO_POSITION;
        return itemCache.getEntry(itemPosition).sectionIndex;
    }

    public StickyHeaderAdapter2(Context context) {
        View view = createStickyView(context);
        headerView = view;
    }

    /**
     * Example: for sections A (a header plus two items) and B, the cache holds section indexes
     * 0,0,0,1,1, so B starts at row 3.
     */
    private Integer findStartPosition(Section sect) {
        int secIndex = sections.indexOf(sect);
        if(secIndex == -1) return null;
        return findSectionIndex(secIndex);
    }

    /**
     * Returns the first row whose section index is at least target, or the row count when there is
     * none, so an empty section reports where the next non-empty section starts. The walk is
     * needed because rows whose view type is Integer.MIN_VALUE are left out of the cache, so
     * summing countItems could overshoot.
     */
    private int findSectionIndex(int target) {
        Integer i = null;
        for(int x = 0; x < itemCache.getCount(); x++) {
            if(itemCache.getEntry(x).sectionIndex < target)
                continue;

            i = x;
            break;
        }

        return i == null ? itemCache.getCount() : i;
    }

    /**
     * Runs later on the RecyclerView's message queue, so before holds the count from the previous
     * rebuild. Each post method follows the same steps: rebuild the cache, clear the recycled view
     * pool, find the section's first row, then notify at start plus off. Example: inserting 2
     * items at list index 1 of a headed section that starts at row 3 gives off 2 and
     * notifyItemRangeInserted(5, 2), but only if the cache grew by exactly 2.
     */
    private void postInsert(Section sec, int off, int count) {
        RecyclerView recycler = (RecyclerView)recyclerRef.get();
        if(recycler == null) return;
        recycler.post(new Runnable() {
            @Override
            public void run() {
                int before = itemCache.getCount();
                ItemCache.refresh(itemCache);
                recycler.getRecycledViewPool().clear();
                Integer start = getSectionStart(StickyHeaderAdapter2.this, sec);

                // If the section is no longer in the list, its position cannot be located and a
                // full reload is used instead. So too when the rebuilt cache also holds other
                // changes not yet notified (its count moved by more than this change), as this
                // notice alone would not match it.
                if(start == null || itemCache.getCount() - before != count) {
                    notifyDataSetChanged();
                    return;
                }

                notifyItemRangeInserted(start + off, count);
            }
        });
    }

    /**
     * A change must leave the row count as it was; any difference means other edits are pending,
     * so the whole list is reloaded.
     */
    private void postChange(Section sec, int off, int count) {
        RecyclerView recycler = (RecyclerView)recyclerRef.get();
        if(recycler == null) return;
        recycler.post(new Runnable() {
            @Override
            public void run() {
                int before = itemCache.getCount();
                ItemCache.refresh(itemCache);
                recycler.getRecycledViewPool().clear();
                Integer start = getSectionStart(StickyHeaderAdapter2.this, sec);

                if(start == null || itemCache.getCount() != before) {
                    notifyDataSetChanged();
                    return;
                }

                notifyItemRangeChanged(start + off, count);
            }
        });
    }

    /**
     * The cache must shrink by exactly count rows, or a full reload is sent.
     */
    private void postRemove(Section sec, int off, int count) {
        RecyclerView recycler = (RecyclerView)recyclerRef.get();
        if(recycler == null) return;
        recycler.post(new Runnable() {
            @Override
            public void run() {
                int before = itemCache.getCount();
                ItemCache.refresh(itemCache);
                recycler.getRecycledViewPool().clear();
                Integer start = getSectionStart(StickyHeaderAdapter2.this, sec);

                if(start == null || before - itemCache.getCount() != count) {
                    notifyDataSetChanged();
                    return;
                }

                notifyItemRangeRemoved(start + off, count);
            }
        });
    }

    /**
     * Replaces remCount rows at the section offset with addCount rows, removing first and then
     * inserting at the same start; the net row change must equal addCount minus remCount. Example:
     * a headed section of two items that becomes empty sends remCount 3 and addCount 0, so the
     * cache must shrink by 3.
     */
    private void postMove(Section sec, int off, int remCount, int addCount) {
        RecyclerView recycler = (RecyclerView)recyclerRef.get();
        if(recycler == null) return;
        recycler.post(new Runnable() {
            @Override
            public void run() {
                int before = itemCache.getCount();
                ItemCache.refresh(itemCache);
                recycler.getRecycledViewPool().clear();
                Integer start = getSectionStart(StickyHeaderAdapter2.this, sec);

                if(start == null || itemCache.getCount() - before != addCount - remCount) {
                    notifyDataSetChanged();
                    return;
                }

                // Read before the notices are sent. If the list was at its very top, it is
                // scrolled to row 0 afterwards so it stays at the top once rows are inserted
                // there.
                int scrollOff = recycler.computeVerticalScrollOffset();
                if (remCount > 0) notifyItemRangeRemoved(start + off, remCount);
                if (addCount > 0) notifyItemRangeInserted(start + off, addCount);

                if(scrollOff == 0) {
                    recycler.scrollToPosition(0);
                }
            }
        });
    }

    /**
     * Copies the list so later edits to the caller's list do not change the sections. Each section
     * is attached so its change notices reach this adapter, and the cache is rebuilt before the
     * full reload so the counts match.
     */
    public final void setSections(List sections) {
        this.sections = new ArrayList(sections);
        for(Object sec : sections) {
            Section section = (Section)sec;
            section.attach(this);
        }

        ItemCache.refresh(itemCache);
        notifyDataSetChanged();
    }

    @Override
    public final void bindHeaderView(View header, int headerPosition) {
        if(headerPosition < 0 || headerPosition >= sections.size())
            return;

        Section sect = (Section)sections.get(headerPosition);
        sect.bindHeader(header);
    }

    @Override
    public final View createHeaderView(Context context, int headerPosition) {
        return headerView;
    }

    @Override
    public final boolean isHeaderPosition(int pos) {
        if(pos < 0 || pos >= sections.size())
            return false;

        return ((Section)sections.get(pos)).hasHeader();
    }

    @Override
    public final int getItemCount() {
        return itemCache.getCount();
    }

    @Override
    public final int getItemViewType(int position) {
        ItemCache.CacheEntry entry = itemCache.getEntry(position);
        return entry.viewType;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recycler) {
        super.onAttachedToRecyclerView(recycler);
        recyclerRef = new WeakReference(recycler);
        stickyDecoration = new StickyHeaderDecoration(this);
        recycler.addItemDecoration(stickyDecoration);
        ItemCache.refresh(itemCache);
        notifyDataSetChanged();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recycler) {
        super.onDetachedFromRecyclerView(recycler);
        if (stickyDecoration != null) recycler.removeItemDecoration(stickyDecoration);
        stickyDecoration = null;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemCache.CacheEntry entry = itemCache.getEntry(position);
        if (entry.sectionIndex >= sections.size()) {
            Log.e("MyChartError", "StickyHeaderSectionAdapter - item cache out of date");
            return;
        }

        Section section = (Section)sections.get(entry.sectionIndex);
        if(entry.isHeader) section.bindHeader(holder);
        else section.bindItem(holder, entry.itemIndex);
    }

    @Override
    public final void setPinnedHeader(int headerPosition, int pinnedTop, View pinnedView) {
        touchListener.clearHeader();
        RecyclerView recycler = (RecyclerView)recyclerRef.get();
        if(recycler == null) return;

        recycler.removeOnItemTouchListener(touchListener);
        touchListener.setHeader(headerPosition, pinnedTop, pinnedView);
        recycler.addOnItemTouchListener(touchListener);
    }

    @Override
    public final void hideHeader() {
        touchListener.clearHeader();
        RecyclerView recycler = (RecyclerView)recyclerRef.get();
        if(recycler == null) return;

        recycler.removeOnItemTouchListener(touchListener);
    }

    /**
     * Holds the pinned header's section index, its view and its visible bottom edge
     * (headerHeight), and compares each touch's y value against that edge.
     */
    public class HeaderTouchListener implements RecyclerView.OnItemTouchListener {
        private View headerView;
        private boolean pressedInHeader = false;
        private int headerHeight = 0;
        private int headerPosition = RecyclerView.NO_POSITION;


        public void setHeader(int headerPos, int height, View view) {
            headerHeight = height;
            headerPosition = headerPos;
            headerView = view;
        }

        public void clearHeader() {
            headerView = null;
            headerPosition = RecyclerView.NO_POSITION;
            headerHeight = 0;
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch(e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only the press is recorded; ACTION_DOWN is never intercepted, so rows still
                    // receive presses.
                    if(e.getY() < headerHeight)
                        pressedInHeader = true;
                    break;
                case MotionEvent.ACTION_UP:
                    // A release inside the pinned area is always claimed, even when the press
                    // began outside it. bindStickyView runs only when the press also began inside
                    // and a header is set.
                    boolean consume = false;

                    if(e.getY() < headerHeight) {
                        if (pressedInHeader && headerView != null && headerPosition >= 0)
                            bindStickyView(headerPosition, headerView);
                        consume = true;
                    }

                    pressedInHeader = false;

                    return consume;
            }

            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) { }
    };

    /**
     * Holds one entry per visible row and is rebuilt in full by refresh; the adapter's count, view
     * types and binding all read from it.
     */
    public class ItemCache {
        private List entries = new ArrayList();

        public int getCount() {
            return entries.size();
        }

        public ItemCache.CacheEntry getEntry(int entryPos) {
            // A position past the end forces one rebuild before the lookup, so sections that grew
            // since the last refresh can still be read.
            if(entryPos >= entries.size()) rebuildEntries();
            return (ItemCache.CacheEntry)entries.get(entryPos);
        }

        public static void refresh(ItemCache cache) {
            cache.rebuildEntries();
        }

        /**
         * Example: a headed section with items a, null, b has countItems 4. Index 0 becomes the
         * header and index 1 item 0. Index 2 maps to the null item, whose type Integer.MIN_VALUE
         * skips it, and index 3 becomes item 2, giving three entries.
         */
        private void rebuildEntries() {
            entries.clear();
            for(int secIndex = 0; secIndex < StickyHeaderAdapter2.getSections(StickyHeaderAdapter2.this).size(); secIndex++) {
                Section sect = (Section)StickyHeaderAdapter2.getSections(StickyHeaderAdapter2.this).get(secIndex);
                boolean header = sect.hasHeader();
                for(int index = 0; index < sect.countItems(); index++) {
                    ItemCache.CacheEntry entry = new ItemCache.CacheEntry();
                    entry.sectionIndex = secIndex;
                    // Only the first index of a headed section is the header; later indexes shift
                    // down by one to reach the item.
                    entry.isHeader = header && index == 0;
                    if(entry.isHeader) {
                        entry.viewType = sect.getHeaderType();
                        entry.itemIndex = -1;
                    } else {
                        int sectIndex = header ? index - 1 : index;
                        entry.viewType = sect.getItemType(sectIndex);
                        if (entry.viewType == Integer.MIN_VALUE) continue;

                        entry.itemIndex = sectIndex;
                    }

                    entries.add(entry);
                }
            }
        }

        /**
         * A value of -1 marks an unset field; header entries keep itemIndex -1.
         */
        public class CacheEntry {
            int sectionIndex = -1;
            int itemIndex = -1;
            boolean isHeader = false;
            int viewType = -1;
        }
    };

    /**
     * Supplies rows to the adapter. owner is set by attach from setSections and stays null until
     * then, so change notices from an unattached section go nowhere.
     */
    public static abstract class Section {
        StickyHeaderAdapter2 owner;

        public final void attach(StickyHeaderAdapter2 owner) { this.owner = owner; }

        /**
         * An empty section yields zero rows, so its header is not shown either; otherwise the
         * header adds one row.
         */
        public final int countItems() {
            int total = getRawCount();
            if(total <= 0)
                return 0;

            return hasHeader() ? total + 1 : total;
        }

        public final void notifyChanged() {
            // Queues a change for row 0 of the section, which is its header. It does nothing when
            // the section is unattached, has no header or is empty.
            if(owner == null || !hasHeader() || getRawCount() <= 0) return;
            StickyHeaderAdapter2.changeSectionItems(owner, this, 0, 1);
        }

        /**
         * The default header view type, the same value CacheEntry starts with.
         */
        public int getHeaderType() { return -1; }
        public abstract int getRawCount();
        public abstract boolean hasHeader();
        public abstract int getItemType(int itemIndex);
        public void bindHeader(View view){}
        public void bindHeader(RecyclerView.ViewHolder holder){}
        public abstract void bindItem(RecyclerView.ViewHolder holder, int itemIndex);
    }

    /**
     * Mirrors a PEListObservable into the section. Each list event becomes a row-level change on
     * the owning adapter, shifted by one row when the section has a header.
     */
    public static abstract class ObservableSection<T> extends Section
    {
        private PEListObservable<T> items = new PEListObservable<>(new ArrayList<>());

        public final void bindObservable(PEListObservable<T> obs) {
            items = obs;

            PEBindingManager.removeBindingsFromObserver(this);
            // Events map as follows: onChange becomes a full section replace, and onDelete goes
            // through changeItems to a row removal. onInsert becomes a row insert. onReplace
            // becomes a remove-then-insert when both ranges start at the same index, and a full
            // replace otherwise.
            items.bindAndFire(this, new IPEListEventListener(){public void handleChange(ObservableSection sender, List oldList, List newList) {
                ObservableSection.reloadItems(sender, oldList);
            }
                public void handleDelete(ObservableSection sender, List oldList, List newList, PEIndexRange rangeToDelete) {
                    ObservableSection.changeItems(sender, oldList, rangeToDelete.getLowerBound(), rangeToDelete.getLength());
                }
                public void handleReplace(ObservableSection sender, List oldList, List newList, PEIndexRange oldRange, PEIndexRange newRange) {
                    if (oldRange.getLowerBound() != newRange.getLowerBound())
                        ObservableSection.reloadItems(sender, oldList);
                    else
                        ObservableSection.moveItems(sender, oldList, oldRange.getLowerBound(), oldRange.getLength(), newRange.getLength());
                }
                public void handleInsert(ObservableSection sender, List oldList, List newList, PEIndexRange rangeInserted) {
                    ObservableSection.insertItems(sender, oldList, rangeInserted.getLowerBound(), rangeInserted.getLength());
                }
                @Override
                public void onChange(Object sender, List oldList, List newList) {
                    handleChange((ObservableSection)sender, oldList, newList);
                }
                @Override
                public void onDelete(Object sender, List oldList, List newList, PEIndexRange rangeToDelete) {
                    handleDelete((ObservableSection)sender, oldList, newList, rangeToDelete);
                }
                @Override
                public void onInsert(Object sender, List oldList, List newList, PEIndexRange rangeInserted) {
                    handleInsert((ObservableSection)sender, oldList, newList, rangeInserted);
                }
                @Override
                public void onReplace(Object sender, List oldList, List newList, PEIndexRange oldRange, PEIndexRange newRange) {
                    handleReplace((ObservableSection)sender, oldList, newList, oldRange, newRange);
                } });
        }

        /**
         * Converts a list size into a row count, counting the header only when the list is not
         * empty, like countItems.
         */
        private int countListItems(List list) {
            if(list == null || list.isEmpty()) return 0;
            int count = list.size();
            return hasHeader() ? count + 1 : count;
        }

        public ObservableSection(PEListObservable<T> obs) {
            // A null observable is replaced by an empty one, so items is never null.
            bindObservable(obs == null ? new PEListObservable<>(new ArrayList<>()) : obs);
        }

        public static void changeItems(ObservableSection section, List oldItems, int changedIndex, int changedLength) {
            section.onItemsChanged(oldItems, changedIndex, changedLength);
        }

        public static void moveItems(ObservableSection section, List oldItems, int oldIndex, int oldLength, int newLength) {
            section.onItemsMoved(oldItems, oldIndex, oldLength, newLength);
        }

        public static void reloadItems(ObservableSection section, List oldItems) {
            section.onListReplaced(oldItems);
        }

        public static void insertItems(ObservableSection section, List oldItems, int insertedIndex, int insertedCount) {
            section.onItemsInserted(oldItems, insertedIndex, insertedCount);
        }

        @Override
        public final int getRawCount() {
            return items.size();
        }

        /**
         * Treats the whole section as replaced. Example: a headed section going from two items to
         * none gives oldCount 3 and newCount 0, so three rows are removed and none inserted.
         */
        private void onListReplaced(List oldItems) {
            int oldCount = countListItems(oldItems);
            int newCount = countListItems(items.getList());
            if (owner != null)
                StickyHeaderAdapter2.moveSectionItems(owner, this, 0, oldCount, newCount);
        }

        private void onItemsInserted(List oldItems, int insertedIndex, int insertedCount) {
            // When the list was empty, the header row appears along with the items; a plain insert
            // would not count it, so the whole section is replaced.
            if(oldItems == null || oldItems.size() == 0) {
                onListReplaced(oldItems);
                return;
            }

            // Example: inserting at list index 1 of a headed section gives off 2.
            int off = hasHeader() ? insertedIndex + 1 : insertedIndex;
            if (owner != null)
                StickyHeaderAdapter2.insertSectionItems(owner, this, off, insertedCount);
        }

        private void onItemsMoved(List oldItems, int oldIndex, int oldCount, int newCount) {
            // If either list is empty, the header row appears or vanishes, so the whole section is
            // replaced instead.
            if(oldItems == null || oldItems.size() == 0 || items.size() == 0) {
                onListReplaced(oldItems);
                return;
            }

            int off = hasHeader() ? oldIndex + 1 : oldIndex;
            if (owner != null)
                StickyHeaderAdapter2.moveSectionItems(owner, this, off, oldCount, newCount);
        }

        private void onItemsChanged(List oldItems, int itemIndex, int itemCount) {
            // Reached from delete events. Once the list is empty the header row goes too, so a
            // full replace is used to count it.
            if(items.size() == 0) {
                onListReplaced(oldItems);
                return;
            }

            int off = hasHeader() ? itemIndex + 1 : itemIndex;
            if (owner != null)
                StickyHeaderAdapter2.removeSectionItems(owner, this, off, itemCount);
        }

        private T getItem(int position) {
            return items.get(position);
        }

        @Override
        public final int getItemType(int position) {
            T item = getItem(position);
            if(item == null)
                return Integer.MIN_VALUE;

            return getRowViewType(position, item);
        }

        @Override
        public void bindItem(RecyclerView.ViewHolder holder, int position) {
            T item = getItem(position);
            if(item == null) return;

            bindItem(holder, position, item);
        }

        public abstract int getRowViewType(int position, T item);

        public abstract void bindItem(RecyclerView.ViewHolder holder, int position, T item);
    }

    /**
     * Each helper forwards to the matching private post method on the adapter; nothing is queued
     * while the adapter has no RecyclerView.
     */
    public static void changeSectionItems(StickyHeaderAdapter2 adapter, Section section, int offset, int count) {
        adapter.postChange(section, offset, count);
    }

    public static void removeSectionItems(StickyHeaderAdapter2 adapter, Section section, int offset, int count) {
        adapter.postRemove(section, offset, count);
    }

    public static void moveSectionItems(StickyHeaderAdapter2 adapter, Section section, int offset, int fromCount, int toCount) {
        adapter.postMove(section, offset, fromCount, toCount);
    }

    public static void insertSectionItems(StickyHeaderAdapter2 adapter, Section section, int offset, int insertLength) {
        adapter.postInsert(section, offset, insertLength);
    }
}
