/*
 * Feeds a sticky-header RecyclerView with the home page menu, either as one section per menu group
 * or as a single section of search results. setGroups and showSearchResults each rebuild the whole
 * section list and hand it to setSections, and every section shares the adapter's launch handler
 * and person. The base adapter asks each MenuSection for its header and row view types,
 * onCreateViewHolder inflates the matching layout, and the section binds data into it. Tapping a
 * row logs a selection audit event carrying the section's query before launching the item.
 */
package com.brivitra.patientengagement.homepage.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.ui.stickyheader.StickyHeaderAdapter;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.homepage.MenuLaunchHandler;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEvent;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEvent.MenuActionType;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEventUtils;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuSearchItem;
import com.brivitra.patientengagement.homepage.menu.views.MenuHeaderView;
import com.brivitra.patientengagement.homepage.menu.views.MenuRowView;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MenuAdapter extends StickyHeaderAdapter {

    /**
     * Maps menu view types to the integer ids RecyclerView uses; sections only ever report the
     * HEADER and ROW ids.
     */
    public enum MenuViewType {
        UNKNOWN(-1),
        HEADER(0),
        ROW(1);

        private int _viewId;

        MenuViewType(int viewId) {
            _viewId = viewId;
        }
        public int getViewId() {
            return _viewId;
        }
        /**
         * Linear lookup over the constants; any id not listed, for example 5, yields UNKNOWN,
         * which onCreateViewHolder rejects with an exception.
         */
        public static MenuViewType fromViewId(int viewId) {
            for (MenuViewType viewType : MenuViewType.values()) {
                if (viewType.getViewId() == viewId) {
                    return viewType;
                }
            }
            return UNKNOWN;
        }
    }

    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        public MenuViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One header plus its rows; rows holds MenuRowView.MenuRowItem objects and may be null, which
     * counts as zero rows. query is empty for plain group sections and holds the typed text for a
     * search-result section, so the audit event can record it.
     */
    public static class MenuSection extends Section {

        private MenuHeaderView.MenuHeaderItem header;
        private List rows;
        private MenuLaunchHandler selectionListener;
        private IPEPerson person;
        private String query;

        /**
         * Used for ordinary group sections, which have no search query, so the query defaults to
         * the empty string.
         */
        public MenuSection(MenuHeaderView.MenuHeaderItem header, List rows, MenuLaunchHandler selectionListener, IPEPerson person) {
            this(header, rows, selectionListener, person, "");
        }

        public MenuSection(MenuHeaderView.MenuHeaderItem header, List rows, MenuLaunchHandler selectionListener, IPEPerson person, String query) {
            this.header = header;
            this.rows = rows;
            this.selectionListener = selectionListener;
            this.person = person;
            this.query = query;
        }

        /**
         * Binds the floating header copy; onBindHeaderViewHolder does the same for the in-list
         * header so both show identical content.
         */
        @Override
        public void bindStickyHeaderData(View view) {
            super.bindStickyHeaderData(view);

            if (view instanceof MenuHeaderView) {
                ((MenuHeaderView)view).bindHeader(header, person);
            }
        }

        @Override
        public int getHeaderViewType() {
            return MenuViewType.HEADER.getViewId();
        }

        @Override
        public boolean includeSectionHeader() {
            return true;
        }

        /**
         * Keeping the header for an empty section lets a no-results search still show its message,
         * since showSearchResults passes null rows in that case.
         */
        @Override
        public boolean includeEmptySectionHeader() {
            return true;
        }

        @Override
        public int getRowCount() {
            return rows != null ? rows.size() : 0;
        }

        @Override
        public int getRowViewType(int relativePosition) {
            return MenuViewType.ROW.getViewId();
        }

        @Override
        public void onBindHeaderViewHolder(final RecyclerView.ViewHolder viewHolder) {
            super.onBindHeaderViewHolder(viewHolder);

            View view = viewHolder.itemView;
            if (view instanceof MenuHeaderView) {
                ((MenuHeaderView)view).bindHeader(header, person);
            }
        }

        @Override
        public void onBindRowViewHolder(RecyclerView.ViewHolder holder, int relativePosition) {
            View view = holder.itemView;

            if (view instanceof MenuRowView) {
                // The cast requires every row object to implement MenuRowView.MenuRowItem,
                // including the items passed to showSearchResults.
                final MenuRowView.MenuRowItem rowItem = (MenuRowView.MenuRowItem)rows.get(relativePosition);
                // Only the final row of the section is flagged, e.g. with 4 rows only position 3
                // gets true.
                final boolean isLastItem = relativePosition == getRowCount() - 1;
                ((MenuRowView)view).bindRow(rowItem, isLastItem, person);
                // The listener is set again on every bind, so a recycled view launches the row it
                // currently shows.
                InstrumentationCallbacks.setOnClickListenerCalled(view, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IMenuItem feature = rowItem.getFeature();
                        HomePageMenuSearchItem searchItemArray = new HomePageMenuSearchItem(feature.getId(), rowItem.getMatchedDescription());
                        // The audit event is logged before the launch, with the section's query
                        // and the row's matched description, which is null for rows built by
                        // setGroups.
                        HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(MenuActionType.MENU_SELECTED, query, searchItemArray));
                        // The launch context comes from the tapped view; the second argument is
                        // always null here.
                        selectionListener.launchMenuItem(v.getContext(), null, feature);
                    }
                });
            }
        }
    }

    /**
     * Handed to every section the adapter builds, so all rows bind and launch against the same
     * handler and person.
     */
    private MenuLaunchHandler selectionListener;
    private IPEPerson person;

    public MenuAdapter(Context context, MenuLaunchHandler selectionListener, IPEPerson person) {
        super(context);

        this.selectionListener = selectionListener;
        this.person = person;
    }

    /**
     * Rebuilds all sections from a list of MenuGroup objects; each group serves as its own section
     * header, so it is passed where a MenuHeaderItem is expected. Each MenuItem is wrapped as a
     * row with no sub text and no matched description, and its display text and icon are read from
     * the item when bound.
     */
    public void setGroups(List menuGroups) {
        List<Section> sections = new ArrayList<>();
        for (final MenuGroup group : (List<MenuGroup>) menuGroups) {

            List rows = new ArrayList<>();
            for (final MenuItem item : group.getMenuItems()) {
                rows.add(new MenuRowView.MenuRowItem() {
                    @Override
                    public CharSequence getDisplayText() {
                        return getFeature().getDisplayText();
                    }

                    @Override
                    public CharSequence getSubDisplayText() { return null; }

                    @Override
                    public IImageDataSource getIcon(Context context) {
                        return getFeature().getIcon(context);
                    }

                    @Override
                    public IMenuItem getFeature() {
                        return item;
                    }

                    @Override
                    public String getMatchedDescription() {
                        return null;
                    }
                });
            }

            sections.add(new MenuSection(group, rows, selectionListener, person));
        }
        setSections(sections);
    }

    @Override
    public View getStickyHeaderView(Context context) {
        // Inflated without a parent because the floating sticky header is not attached to the
        // list.
        return LayoutInflater.from(context).inflate(R.layout.wp_hmp_menu_header, null, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The view type ids come from the sections' getHeaderViewType and getRowViewType, so only
        // HEADER and ROW are expected here.
        MenuViewType menuViewType = MenuViewType.fromViewId(viewType);
        switch (menuViewType) {
            case HEADER: {
                View view = inflater.inflate(R.layout.wp_hmp_menu_header, parent, false);
                return new MenuViewHolder(view);
            }
            case ROW: {
                View view = inflater.inflate(R.layout.wp_hmp_menu_row, parent, false);
                return new MenuViewHolder(view);
            }
            default: throw new RuntimeException("Invalid Menu View Type");
        }
    }

    @Override
    public void stickyHeaderTapped(int sectionPosition, View view) {}

    /**
     * Replaces the grouped menu with one section whose header is a status message. Null or empty
     * items give the no-results string and null rows; otherwise the plural string receives
     * items.size() twice, once to pick the plural form and once as the format argument, e.g. 3
     * results selects the form for 3 with 3 filled in. Either message is also announced through
     * TalkBack.
     */
    public void showSearchResults(Context context, List items, String query) {
        MenuHeaderView.MenuHeaderItem message;
        List rows;
        if (items == null || items.size() == 0) {
            String noResults = context.getResources().getString(R.string.wp_home_menu_search_no_results_found);
            AccessibilityUtil.announceWithTalkBack(context, noResults);
            message = () -> noResults;
            rows = null;
        } else {
            String resultsFound = context.getResources().getQuantityString(R.plurals.wp_home_menu_search_results_found, items.size(), items.size());
            AccessibilityUtil.announceWithTalkBack(context, resultsFound);
            message = () -> resultsFound;
            // Copied so later changes to the caller's list do not alter the rows.
            rows = new ArrayList(items);
        }

        // MenuAdapter inherits from StickyHeaderAdapter, so these results display
        // as a single section under one header
        setSections(Collections.singletonList(new MenuSection(message, rows, selectionListener, person, query)));
    }

    @Deprecated
    public MenuAdapter(){}
}
