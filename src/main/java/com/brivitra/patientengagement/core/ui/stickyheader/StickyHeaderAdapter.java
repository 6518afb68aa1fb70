package com.brivitra.patientengagement.core.ui.stickyheader;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a RecylerView that causes the top view on screen to float at the top of the RecyclerView.
 * The view to float should be returned in getStickyHeaderView().
 * Sections are configured by creating StickyHeaderAdapter.Section objects and calling setSections().
 * Clients of this header should indicate when a section includes a header with includeSectionHeader()
 */
public abstract class StickyHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IStickyHeaderDelegate {
    //- - - - -
    // Variables
    //- - - - -
    @NonNull
    private final View _stickyHeaderView;
    /**
     * Source for the item cache. Any structural change to this list must be followed by a cache
     * refresh before notifying the RecyclerView.
     */
    private List<Section> _sections = new ArrayList<>();
    @NonNull
    private final ItemCacheManager _cacheManager = new ItemCacheManager();
    @NonNull
    private WeakReference<RecyclerView> _recyclerViewBox = new WeakReference<>(null);
    @NonNull
    private final OnItemTouchListener _itemTouchListener = new OnItemTouchListener();

    //- - - - -
    // Constructors
    //- - - - -
    public StickyHeaderAdapter(@NonNull Context context) {
        // This calls the abstract getStickyHeaderView(Context) during construction, before
        // subclass field initializers run, so an override must not depend on the subclass's own
        // fields.
        _stickyHeaderView = getStickyHeaderView(context);
    }

    @Deprecated
    public StickyHeaderAdapter() {
        // With this constructor the sticky header view stays null, so getStickyHeaderView(context,
        // section) returns null for every section.
        _stickyHeaderView = null;
    }

    //- - - - -
    // IStickyHeaderDelegate
    //- - - - -
    @Override
    public final @Nullable View getStickyHeaderView(@NonNull Context context, int section) {
        // One view is shared by all sections. The section argument is ignored here; per-section
        // content is applied through bindStickyHeaderData.
        return _stickyHeaderView;
    }

    @NonNull
    public abstract View getStickyHeaderView(Context context);

    @Override
    public final void bindStickyHeaderData(@NonNull View stickyHeader, int section) {
        // An out-of-range section is ignored, including the -1 the touch listener holds after
        // reset.
        if (section < 0 || section >= _sections.size()) {
            return;
        }
        _sections.get(section).bindStickyHeaderData(stickyHeader);
    }

    @Override
    public final void stickyHeaderDrawnOverSection(int section, int heightOnScreen, @NonNull View stickyHeader) {
        // Reset first so stale section and height are cleared even if the RecyclerView is no
        // longer reachable.
        _itemTouchListener.reset();
        RecyclerView recyclerView = _recyclerViewBox.get();
        if (recyclerView != null) {
            // Removing before adding keeps the listener registered at most once, since this runs
            // on every draw over a section.
            recyclerView.removeOnItemTouchListener(_itemTouchListener);
            _itemTouchListener.configureListener(section, heightOnScreen, stickyHeader);
            recyclerView.addOnItemTouchListener(_itemTouchListener);
        }
    }

    @Override
    public final void stickyHeaderNotDrawn() {
        _itemTouchListener.reset();
        RecyclerView recyclerView = _recyclerViewBox.get();
        if (recyclerView != null) {
            recyclerView.removeOnItemTouchListener(_itemTouchListener);
        }
    }

    @Override
    public final int getSectionForItem(int itemPosition) {
        // Goes through the cache. A position past the cached count triggers a rebuild first.
        return _cacheManager.getCacheForItem(itemPosition)._section;
    }

    @Override
    public final boolean sectionIncludesStickyHeader(int section) {
        // Unknown section indexes report no header, so nothing is drawn for them.
        if (section >= 0 && section < _sections.size()) {
            return _sections.get(section).includeSectionHeader();
        }
        return false;
    }

    //- - - - -
    // RecyclerView.Adapter
    //- - - - -
    public final int getItemCount() {
        // Return a section item count for each section, plus 1 for each section header.
        int itemCount = _cacheManager.cachedItemCount();
        // The cache holds one entry per item, so this equals the sum of each section's
        // getItemCount(), headers included.
        return itemCount;
    }

    /**
     * Header rows take the section's header view type; other rows take getRowViewType for their
     * section-local row.
     */
    public final int getItemViewType(int position) {
        // The cache manager has the details on the row...
        return _cacheManager.getCacheForItem(position)._viewType;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Store a weak reference to the RecyclerView.  It is used to post updates when data changes.
        _recyclerViewBox = new WeakReference<>(recyclerView);

        // Register the decorator for the sticky header.
        StickyHeaderItemDecoration stickyItemDecorator = new StickyHeaderItemDecoration(this);
        // A new decoration is added on every attach, and none is removed here.
        recyclerView.addItemDecoration(stickyItemDecorator);

        // Ensure there's a cache for the sections.
        ItemCacheManager.refreshCache(_cacheManager);
        // Sections may have been set before attach, so the cache is rebuilt and the whole list
        // refreshed.
        notifyDataSetChanged();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemCacheManager.ItemCache itemCache = _cacheManager.getCacheForItem(position);
        // A section index past the current list means the cache was built from an older section
        // list, so binding is skipped.
        if (itemCache._section >= _sections.size()) {
            // Cache is out of date for data source.
            Log.e("MyChartError", "WPStickyHeaderSectionAdapter - item cache out of date");
            return;
        }

        Section section = _sections.get(itemCache._section);
        if (itemCache._isHeader) {
            section.onBindHeaderViewHolder(holder);
        } else {
            // Rows are bound with the section-local index, which already excludes the header.
            section.onBindRowViewHolder(holder, itemCache._itemRowInSection);
        }
    }

    //- - - - -
    // Sections
    //- - - - -
    /**
     * Configure the sections and rows for the list.  An internal cache is built on top of this list to improve performance.
     * @param sections The sections for the header.
     */
    public void setSections(List<Section> sections) {
        // The list is copied, so later changes to the caller's list do not reach the adapter, but
        // the Section objects themselves are shared.
        _sections = new ArrayList<>(sections);
        for (Section section : sections) {
            section.setParentAdapter(this);
        }
        // The cache must be rebuilt before notifying, or getItemCount and getItemViewType would
        // answer from the old sections.
        ItemCacheManager.refreshCache(_cacheManager);
        notifyDataSetChanged();
    }

    /**
     * A list of sections in the adapter view.
     * @return The list of sections.
     */
    @Deprecated
    public final List<Section> getSections() {
        return _sections;
    }

    /**
     * Add a new header section.
     * @param index The index to add the section.  0 to put the section at the front of the list.
     * @param section The section to add.
     */
    public final void addSection(int index, Section section) {
        // index equal to the size appends. Anything outside 0..size is silently ignored.
        if (index < 0 || index > _sections.size()) {
            return;
        }
        section.setParentAdapter(this);
        _sections.add(index, section);
        ItemCacheManager.refreshCache(_cacheManager);
        // The start is computed after the refresh. For example, with sections of 3 and 2 items,
        // inserting at index 1 gives start position 3.
        notifyItemRangeInserted(getStartPositionOfSection(index), section.getItemCount());
    }

    public final void removeSection(Section section) {
        int sectionIndex = _sections.indexOf(section);
        if (sectionIndex == -1) {
            return;
        }

        // Count and start are read before removal, because once the section is gone it no longer
        // appears in the cache.
        int sectionRowCount = section.getItemCount();
        int startPosition = getStartPositionOfSection(sectionIndex);
        _sections.remove(sectionIndex);
        ItemCacheManager.refreshCache(_cacheManager);
        notifyItemRangeRemoved(startPosition, sectionRowCount);
    }

    /**
     * Clients should override this metod to react to the user tapping on the frozen header.
     * @param section The section the header belongs to.
     * @param stickyHeader The header view currently over the recyclerview.
     */
    public abstract void stickyHeaderTapped(int section, @NonNull View stickyHeader);

    //- - - - -
    // Private Helper Methods
    //- - - - -
    private int getStartPositionOfSection(int section) {
        // The first item whose section is at or past the given one; the item count if there is none.
        Integer startPosition = null;
        // Linear scan. Empty sections own no items, so their start is the start of the next
        // non-empty section, or the item count at the end.
        for (int i = 0; i < _cacheManager.cachedItemCount(); i++) {
            ItemCacheManager.ItemCache cache = _cacheManager.getCacheForItem(i);
            if (cache._section >= section) {
                startPosition = i;
                break;
            }
        }
        if (startPosition == null) {
            startPosition = _cacheManager.cachedItemCount();
        }

        return startPosition;
    }

    @Nullable
    private Integer getStartPositionOfSection(Section section) {
        Integer startPosition = null;
        int sectionIndex = _sections.indexOf(section);
        // A section not in the list yields null, which the posted updates treat as needing a full
        // refresh.
        if (sectionIndex != -1) {
            startPosition = getStartPositionOfSection(sectionIndex);
        }

        return startPosition;
    }

    /**
     * Since the logic for solving indexing for the recycler view is complex,we need to have a cache for the adapter
     * wide information for a given section.
     */
    public class ItemCacheManager {
        public class ItemCache {
            /**
             * -1 marks fields not yet filled in. Headers keep _itemRowInSection at -1.
             */
            int _section = -1;
            int _itemRowInSection = -1;
            boolean _isHeader = false;
            int _viewType = -1;
        }

        @NonNull
        private List<ItemCache> _itemCache = new ArrayList<>();

        /**
         * Static entry point so outer code can force a rebuild.
         */
        public static void refreshCache(ItemCacheManager manager) {
            manager.updateCache();
        }

        private void updateCache() {
            // Cache the section, row and view type of every item in the adapter.
            // The cache will be refreshed when the structure of the adapter is modified.
            // "_itemCache" should be an array the same size as items in the bound data.
            _itemCache.clear();

            // Cache order follows section order, then item order within each section.
            for (int i = 0; i < _sections.size(); i++) {
                Section section = _sections.get(i);
                boolean includeHeader = section.includeSectionHeader();

                // getItemCount includes the header and is 0 for a negative row count or for an
                // empty section without an empty header.
                for (int j = 0; j < section.getItemCount(); j++) {
                    ItemCache cache = new ItemCache();
                    cache._section = i;
                    // A header, when present, is always the first item of its section.
                    boolean isHeader = includeHeader && j == 0;
                    cache._isHeader = isHeader;

                    if (isHeader) {
                        cache._viewType = section.getHeaderViewType();
                        cache._itemRowInSection = -1;
                    } else {
                        // By sstarting the rowInSection at 0 with no header, or 1 with a header,
                        // we can get what row the item is in the section, regardless of whether
                        // or not the section uses a header.
                        cache._itemRowInSection = (includeHeader ? j - 1 : j);
                        cache._viewType = section.getRowViewType(cache._itemRowInSection);
                    }

                    _itemCache.add(cache);
                }
            }
        }

        public int cachedItemCount() {
            return _itemCache.size();
        }

        @NonNull
        public ItemCache getCacheForItem(int position) {
            // Only positions at or past the end trigger a rebuild. A negative position goes
            // straight to get and throws.
            if (position >= _itemCache.size()) {
                // The cache may be behind the data source; rebuild it before looking up the item.
                updateCache();
            }
            // This will crash if the data source and sets are not being managed correctly.
            return _itemCache.get(position);
        }
    }

    //- - - - -
    // Misc
    //- - - - -
    public class OnItemTouchListener implements RecyclerView.OnItemTouchListener {
        private View _stickyHeaderView;
        private boolean _trackingButtonRelease = false;
        /**
         * Height in pixels of the header part that is visible. Touches with y below this value
         * count as inside the header.
         */
        private int _stickyHeaderOnScreenHeight = 0;
        private int _section = -1;

        public void reset() {
            this._stickyHeaderView = null;
            this._section = -1;
            this._stickyHeaderOnScreenHeight = 0;
        }

        public void configureListener(int section, int heightOnScreen, View stickyHeaderView) {
            this._stickyHeaderOnScreenHeight = heightOnScreen;
            this._section = section;
            this._stickyHeaderView = stickyHeaderView;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            // We don't do anything with this interceptor here, we only need to know to start
            // or stop tracking events.
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Find anything that touches in the sticky header.
            // If a TouchEvent.ACTION_DOWN is performed in the header, we need to track the next
            // event in the header a button release.  Any release stops tracking.
            int action = e.getAction();
            boolean inHeader = false;
            switch (action) {
                case MotionEvent.ACTION_UP: {
                    // Y is relative to the RecyclerView top, where the header is drawn.
                    inHeader = e.getY() < _stickyHeaderOnScreenHeight;
                    if (inHeader) {
                        // A tap is reported only when the press also began in the header and a
                        // section is configured. A drag that merely ends in the header does not
                        // count.
                        if (_trackingButtonRelease && _stickyHeaderView != null && _section >= 0) {
                            // The event started inside of the header.  Send a success message.
                            stickyHeaderTapped(_section, _stickyHeaderView);
                        }
                    }
                    // Any release ends tracking, whether or not it was in the header.
                    _trackingButtonRelease = false;
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    if (e.getY() < _stickyHeaderOnScreenHeight) {
                        // Presses outside the header leave tracking unchanged.
                        _trackingButtonRelease = true;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            // Only a release inside the header is intercepted, which keeps it from the rows
            // underneath. Presses are never intercepted, so children still receive them.
            return inHeader;
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            // Nothing to do here.
        }
    }

    public abstract static class Section {
        //- - - - -
        // Variables
        //- - - - -
        @Nullable
        StickyHeaderAdapter _parentAdapter;

        //- - - - -
        // StickyHeaderSection
        //- - - - -
        /**
         * The number of rows in the section.  This should be an integer with value 0 or greater.
         */
        public abstract int getRowCount();

        /**
         * Return the view type for a particular row.
         * @param row The section local row index.
         * @return The view type of the row.  This package reserves -1 for header types,
         * so row types should return an int > -1.
         */
        public abstract int getRowViewType(int row);

        /**
         * @return The view type for a header.  This can be optionally overridden, and the value
         * reserved -1 if includeHeaderView is implemented to return true.
         */
        public int getHeaderViewType() {
            // Matches the -1 the cache uses as its default view type. Override it if header rows
            // need their own view type.
            return -1;
        }

        /**
         * @return Whether or not this section includes a SectionHeader.  This should not be
         * dynamic (it should not change for a given section).
         */
        public abstract boolean includeSectionHeader();

        /**
         * @return Whether or not this section should include a header if there are no items in the section.
         * Default is NO.
         */
        public boolean includeEmptySectionHeader() {
            // With false, an empty section contributes no items at all, even if it has a header.
            return false;
        }

        /**
         * Method which can be implemented to populate a header view.  This is called when
         * onBindViewHolder(...) is called on the parent adapter for the section's header.
         * The default implementation does nothing.
         * @param holder The view holder.
         */
        public void onBindHeaderViewHolder(@NonNull RecyclerView.ViewHolder holder) {
            // Default case is a no-op.
        }

        /**
         * Method which should be implemented to populate a row view.  This is called when
         * onBindViewHolder(...) is called on the parent adapter for one of the section's rows.
         * @param holder The view holder.
         * @param row The section-specific row index (i.e. the row index within the section).
         */
        public abstract void onBindRowViewHolder(@NonNull RecyclerView.ViewHolder holder, int row);

        /**
         * Method which may be implemented The view being used by the Sticky Header for this section is being bound.
         * You may reconfigure the sticky header view in this method.
         * The default implementation does nothing.
         * @param view A view returned by the sticky header from getStickyHeaderView(...).
         */
        public void bindStickyHeaderData(View view) {
            // Default is a no-op
        }

        //- - - - -
        // StickyHeaderSection
        //- - - - -
        /**
         * Check accessor for all items in the section (including a header).
         * @return The number of rows in the section, plus whether or not to include a section header.
         */
        public final int getItemCount() {
            // For example, 3 rows with a header gives 4 items. 0 rows with a header and an empty
            // header allowed gives 1. 0 rows otherwise gives 0.
            int rowCount = getRowCount();
            if (rowCount < 0) {
                // Should be more than 0.
                return 0;
            } else if (rowCount == 0 && !includeEmptySectionHeader()) {
                // Empty section without a header.
                return 0;
            }
            return includeSectionHeader() ? rowCount + 1 : rowCount;
        }

        /**
         * Call to notify the data in this section should be reloaded.
         */
        public final void reloadSectionHeader() {
            // A header shown for an empty section through includeEmptySectionHeader has row count
            // 0, so it is not reloaded here.
            if (_parentAdapter != null && includeSectionHeader() && getRowCount() > 0) {
                // Reload the first item.
                reloadItemsInSection(_parentAdapter, this, 0, 1);
            }
        }

        /**
         * Set the section to the adapter.
         * @param adapter The adapter.
         */
        public final void setParentAdapter(StickyHeaderAdapter adapter) {
            _parentAdapter = adapter;
        }
    }

    //- - - - -
    // Static accessors
    //- - - - -
    public static ItemCacheManager getCacheManager(StickyHeaderAdapter adapter) {
        // Exposes the live cache manager, not a copy.
        return adapter._cacheManager;
    }

    /**
     * Returns the adapter's live list. Changes to it bypass the cache refresh.
     */
    public static List getSectionList(StickyHeaderAdapter adapter) {
        return adapter._sections;
    }

    public static Integer getSectionStartPosition(StickyHeaderAdapter adapter, Section section) {
        return adapter.getStartPositionOfSection(section);
    }

    public static void reloadItemsInSection(StickyHeaderAdapter adapter, Section section, int localPosition, int itemCount) {
        // Positions are section-local, counting the header as item 0 when present.
        adapter.reloadedItemsInSection(section, localPosition, itemCount);
    }

    /**
     * Call to let the adapter know items in this section are deleted.  This can be called before or after
     * the section has deleted the underlying items from it's data source.
     * @param section The section that is updated.
     * @param localPosition The position of first item in the update.
     * @param itemCount The number of items that have been deleted from the section.
     */
    private void deletedItemsInSection(Section section, int localPosition, int itemCount) {
        // If no RecyclerView is attached, nothing is notified.
        RecyclerView recyclerView = _recyclerViewBox.get();
        if (recyclerView == null) {
            return;
        }

        // Posted, so it runs after the current pass. The cache and start position reflect the data
        // at run time, which is why the call may come before or after the data change.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // It's not the most performant to refresh the cache here, but it is the safest to do..
                ItemCacheManager.refreshCache(_cacheManager);
                Integer startPositionOfSection = getStartPositionOfSection(section);
                // The section is no longer in the list, so exact positions cannot be computed.
                if (startPositionOfSection == null) {
                    notifyDataSetChanged();
                    return;
                }
                // Global position is the section start plus the local offset. For example, start 5
                // plus local 2 gives 7.
                notifyItemRangeRemoved(startPositionOfSection + localPosition, itemCount);
            }
        });
    }

    /**
     * Call to let the adapter know items in this section are inserted.  This can be called before or after
     * the section has inserted the underlying items into it's data source.
     * @param section The section that is updated.
     * @param localPosition The position of first item in the update.
     * @param itemCount The number of items that have been inserted into the section.
     */
    private void insertedItemsInSection(Section section, int localPosition, int itemCount) {
        RecyclerView recyclerView = _recyclerViewBox.get();
        if (recyclerView == null) {
            return;
        }

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // It's not the most performant to refresh the cache here, but it is the safest to do..
                ItemCacheManager.refreshCache(_cacheManager);
                Integer startPositionOfSection = getStartPositionOfSection(section);
                if (startPositionOfSection == null) {
                    notifyDataSetChanged();
                    return;
                }
                notifyItemRangeInserted(startPositionOfSection + localPosition, itemCount);
            }
        });
    }

    /**
     * Call to let the adapter know items in this section are updated.  This can be called before or after
     * the section has updated the underlying items in it's data source.
     * @param section The section that is updated.
     * @param localPosition The position of first item in the update.
     * @param itemCount The number of items that have been updated in the section.
     */
    private void reloadedItemsInSection(Section section, int localPosition, int itemCount) {
        RecyclerView recyclerView = _recyclerViewBox.get();
        if (recyclerView == null) {
            return;
        }

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // It's not the most performant to refresh the cache here, but it is the safest to do..
                ItemCacheManager.refreshCache(_cacheManager);
                Integer startPositionOfSection = getStartPositionOfSection(section);
                if (startPositionOfSection == null) {
                    notifyDataSetChanged();
                    return;
                }
                notifyItemRangeChanged(startPositionOfSection + localPosition, itemCount);
            }
        });
    }

    /**
     * Call to let the adapter know items in this section are updated.  This can be called before or after
     * the section has updated the underlying items in it's data source.  This call handles removing the
     * bottom of the old array, and inserting the new items.
     * @param section The section that is updated.
     * @param localPosition The position of first item in the update.
     * @param deleteCount The number of items that have been deleted from the section.
     * @param insertCount The number of items that have been updated in the section.
     */
    private void replacedItemsInSection(Section section, int localPosition, int deleteCount, int insertCount) {
        RecyclerView recyclerView = _recyclerViewBox.get();
        if (recyclerView == null) {
            return;
        }

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // It's not the most performant to refresh the cache here, but it is the safest to do..
                ItemCacheManager.refreshCache(_cacheManager);
                Integer startPositionOfSection = getStartPositionOfSection(section);
                if (startPositionOfSection == null) {
                    notifyDataSetChanged();
                    return;
                }

                // If the list was scrolled to the top, keep it at the top after the update.
                boolean scrollToTop = recyclerView.computeVerticalScrollOffset() == 0;
                if (deleteCount > 0) {
                    // Removal is notified before insertion, both at the same start, so the new
                    // items take the place of the removed ones.
                    notifyItemRangeRemoved(startPositionOfSection + localPosition, deleteCount);
                }
                if (insertCount > 0) {
                    notifyItemRangeInserted(startPositionOfSection + localPosition, insertCount);
                }

                if (scrollToTop) {
                    // Item changes near the top can shift the scroll offset, so the list is
                    // returned to position 0 when it started there.
                    recyclerView.scrollToPosition(0);
                }
            }
        });
    }
}
