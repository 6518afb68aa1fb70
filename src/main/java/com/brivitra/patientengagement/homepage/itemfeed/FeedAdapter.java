/*
 * Feeds a RecyclerView with a flat list of feed items. After each rebuild, the list opens with a
 * top and a bottom spacer and closes with a footer spacer. The content is replaced wholesale by
 * showLoadingItems, showError or setSubjects, and removeItem deletes a single entry. View types
 * are assigned lazily per concrete item class: getItemViewType registers the class, and
 * onCreateViewHolder reflectively instantiates that class to learn its layout and wraps the
 * inflated cell in a shared frame. Binding resolves the owning person by scanning backwards for a
 * person header, colours a side bar from it, and chains accessibility traversal through view tags
 * set on each row.
 */
package com.brivitra.patientengagement.homepage.itemfeed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.MenuLaunchHandler;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.BaseFeedCell;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.FeedCellViewHolder;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.exploremore.ExploreMoreGroupFeedCell;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.Subject;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreGroupItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ErrorFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FastPassFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.LoadingFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.PersonFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.SpacerFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ZeroStateFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts.LinkedAccountsFeedItem;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<FeedCellViewHolder> {
    /**
     * Ordered feed contents; positions here are the RecyclerView adapter positions used by every
     * notify call.
     */
    private List<AbstractFeedItem> items;
    /**
     * The spacer and loading instances are created once and reused across rebuilds, so indexOf
     * lookups in setSpacerHeights and setFooterHeight find them by identity.
     */
    private SpacerFeedItem topSpacer;
    private SpacerFeedItem bottomSpacer;
    private LoadingFeedItem loadingItem;
    private SpacerFeedItem footerSpacer;
    /**
     * Raw list of item classes whose index is the view type; it only grows and is never cleared,
     * so a class keeps the same view type for the adapter's lifetime.
     */
    private List itemClasses = new ArrayList<>();
    private MenuLaunchHandler feedContainer;
    private FastPassFeedItem.IFeedCellPostResponseListener postResponseListener;
    private UserContext userContext;
    /**
     * Held weakly, so the adapter does not keep the feed view strongly reachable; the reference is
     * handed to every view holder.
     */
    private WeakReference<FeedView> feedViewRef;
    /**
     * Current person recorded by setSubjects; getPersonAt falls back to it and it is null until
     * setSubjects runs.
     */
    private IPEPerson person;


    /**
     * Starts in the loading state and notifies immediately, so an empty feed is never shown.
     */
    public FeedAdapter(MenuLaunchHandler feedContainer, FastPassFeedItem.IFeedCellPostResponseListener postResponseListener, FeedView feedView) {
        this.feedContainer = feedContainer;
        this.postResponseListener = postResponseListener;
        this.feedViewRef = new WeakReference<>(feedView);
        items = new ArrayList<>();
        topSpacer = new SpacerFeedItem();
        bottomSpacer = new SpacerFeedItem();
        loadingItem = new LoadingFeedItem();
        footerSpacer = new SpacerFeedItem();
        showLoadingItems(true);
    }

    /**
     * Return true if there are person items in the feed.
     */
    private boolean hasPersonItems() {
        if (items == null) {
            return false;
        }

        for (AbstractFeedItem cell : items) {
            if (cell instanceof PersonFeedItem) {
                return true;
            }
        }

        return false;
    }

    /**
     * Return true if view at index should show the side bar.
     *
     * @param index index of item in items
     */
    private boolean hasSideBarAt(int index) {
        if (!hasPersonItems()) {
            return false;
        }

        AbstractFeedItem feedItem = getItem(index);
        if (feedItem == null) {
            return false;
        }

        return feedItem.shouldShowSideBar();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void refreshItemAt(int index){
        notifyItemChanged(index);
    }

    @Override
    public FeedCellViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        Class clazz = (Class) itemClasses.get(position);
        try {
            Constructor<AbstractFeedItem> constructor = clazz.getConstructor();
            AbstractFeedItem item = constructor.newInstance();
            int layoutId = item.getViewHolderLayoutId();
            if (layoutId == 0) {
                return null;
            }

            // Every cell is nested inside the common wrapper layout; the inner view is inflated
            // against the content container without attaching, then added with explicit
            // match-width, wrap-height params.
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_hmp_feed_item, parent, false);
            FrameLayout contentContainer = (FrameLayout) rootView.findViewById(R.id.wp_feed_item_content);
            View viewHolderView = LayoutInflater.from(parent.getContext()).inflate(layoutId, contentContainer, false);
            BaseFeedCell viewHolder = null;
            if (viewHolderView instanceof BaseFeedCell) {
                viewHolder = (BaseFeedCell) viewHolderView;
            }

            // Explore-more groups get a full general margin on top and none below, while all other
            // cells get a quarter margin on top and a half margin below.
            if(viewHolderView instanceof ExploreMoreGroupFeedCell) {
                contentContainer.setPadding(0, viewHolderView.getResources().getDimensionPixelSize(R.dimen.wp_general_margin), 0, 0);
            }
            else {
                contentContainer.setPadding(0, viewHolderView.getResources().getDimensionPixelSize(R.dimen.wp_general_margin_quarter), 0, viewHolderView.getResources().getDimensionPixelSize(R.dimen.wp_general_margin_half));
            }

            if (viewHolder != null) {
                contentContainer.addView(viewHolderView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                FeedCellViewHolder cellViewHolder = new FeedCellViewHolder(rootView, viewHolder, feedContainer, postResponseListener, feedViewRef);
                // Links cell and holder both ways so the cell can reach its container holder.
                viewHolder.setContainerViewHolder(cellViewHolder);
                return cellViewHolder;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    @Override
    public void onBindViewHolder(final FeedCellViewHolder holder, final int position) {
        // The owning person is set before bind, so it is already in place while the item is bound.
        holder.setPerson(getPersonAt(position));
        try {
            // A failing bind is printed and swallowed, so the side bar and accessibility setup
            // below still run for this row.
            holder.bind(getItem(position));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            int color = getPersonColor(holder.itemView.getContext(), position);
            // The second argument is true when the previous row has no side bar and the third when
            // the next row has none. Example: if rows 3 to 5 show a side bar, row 3 gets (true,
            // true, false), row 4 (true, false, false) and row 5 (true, false, true).
            holder.updateSideBar(hasSideBarAt(position), !hasSideBarAt(position - 1), !hasSideBarAt(position + 1), color);
        } catch (Exception ex){
            ex.printStackTrace();
        }

        // Accessibility traversal order: the item at position 2 follows the error banner's dismiss
        // button when the banner is visible, otherwise the last quick link; every other item
        // follows the previous feed item.
        holder.itemView.setTag("ACCESSIBILITY_FEED_" + position);
        // The delegate captures the bind-time position and looks tags up from the window root each
        // time node info is built, so the previous row's tag must be present in the hierarchy by
        // then.
        ViewCompat.setAccessibilityDelegate(holder.itemView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (position == 2) {
                    if (hasAccessibilityErrorBanner(holder.itemView)) {
                        info.setTraversalAfter(findRootView(holder.itemView).findViewWithTag("ACCESSIBILITY_H2G_ERROR_BANNER_DISMISS"));
                    } else {
                        info.setTraversalAfter(findRootView(holder.itemView).findViewWithTag("ACCESSIBILITY_QUICKLINK_LAST_ITEM"));
                    }
                } else {
                    info.setTraversalAfter(findRootView(holder.itemView).findViewWithTag("ACCESSIBILITY_FEED_" + (position - 1)));
                }
            }
        });
    }

    /**
     * True only when a view tagged as the error banner exists anywhere under the root and is
     * currently VISIBLE.
     */
    private boolean hasAccessibilityErrorBanner(View view) {
        View accessibilityErrorBanner = findRootView(view).findViewWithTag("ACCESSIBILITY_H2G_ERROR_BANNER");
        if (accessibilityErrorBanner == null) {
            return false;
        }

        return accessibilityErrorBanner.getVisibility() == View.VISIBLE;
    }

    /**
     * Climbs through getRootView until a view is its own root; the null check also stops the
     * recursion.
     */
    private View findRootView(View view) {
        if (view.getRootView() != null && view.getRootView() != view) {
            return findRootView(view.getRootView());
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        Class clazz = getItem(position).getClass();
        int index = itemClasses.indexOf(clazz);
        if (index < 0) {
            itemClasses.add(clazz);
            index = itemClasses.size() - 1;
        }
        return index;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Get the abstract feed item at the given index.
     */
    public AbstractFeedItem getItem(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }

        return items.get(index);
    }

    /**
     * Get the index of the given feed item in the feed.
     */
    public int indexOfItem(AbstractFeedItem item) {
        if (items != null) {
            return items.indexOf(item);
        }

        return -1;
    }


    /**
     * Returns the person color, if any, for the given position.
     *
     * @param position position of the cell
     */
    private int getPersonColor(Context context, int position) {
        IPEPerson person = getPersonAt(position);
        if (person != null) {
            return person.getColor(context);
        }

        return Color.BLACK;
    }

    /**
     * Returns person, if any, for the given position.
     *
     * @param position position of cell in RecyclerView.
     */
    @Nullable
    private IPEPerson getPersonAt(int position) {
        for (int i = position; i >= 0; i--) {
            AbstractFeedItem item = getItem(i);

            if (item instanceof PersonFeedItem) {
                PersonFeedItem pi = (PersonFeedItem) item;
                return pi.getPerson();
            }

            // Explore more and linked accounts items belong to the current person.
            if (item instanceof ExploreMoreGroupItem
                    || item instanceof LinkedAccountsFeedItem
            ) {
                return person;
            }
        }

        return person;
    }

    /**
     * Passing false rebuilds the list without notifying, leaving the refresh to the caller.
     */
    public void showLoadingItems(boolean notify) {
        items.clear();
        items.add(topSpacer);
        items.add(bottomSpacer);
        items.add(loadingItem);
        items.add(footerSpacer);
        if(notify){
            refresh();
        }
    }

    /**
     * A new featureFailure error item carrying the given message replaces all content between the
     * spacers, and the adapter refreshes at once.
     */
    public void showError(String error) {
        items.clear();
        items.add(topSpacer);
        items.add(bottomSpacer);
        items.add(new ErrorFeedItem(ErrorFeedItem.ErrorType.featureFailure, error));
        items.add(footerSpacer);

        refresh();
    }

    /**
     * Set the feed subjects for this feed.
     *
     * @param subjects feed subjects
     * @param person   the current person
     */
    public void setSubjects(Context context, List<Subject> subjects, IPEPerson person) {
        this.person = person;

        // Clear the list before update
        items.clear();
        items.add(topSpacer);
        items.add(bottomSpacer);

        List<FeedItem> feedItems;
        for (Subject subject : subjects) {
            this.person.getIdentifier().equals(subject.getAccountId());
            IPEPerson subjectPerson = subject.findPerson(userContext);
            // Headers appear only when there are several subjects or TalkBack is on, and only when
            // the subject's person can be found.
            if ((subjects.size() > 1 || AccessibilityUtil.isTalkBackEnabled(context)) && subjectPerson != null) {
                items.add(new PersonFeedItem(subjectPerson, subject.getFeedItems() == null ? 0 : subject.getFeedItems().size()));
            }

            if (subject.getFeedItems() == null || subject.getFeedItems().size() <= 0) {
                items.add(new ZeroStateFeedItem(subject.getZeroStateIconKey()));
            } else {
                feedItems = subject.getFeedItems();
                items.addAll(feedItems);
            }
        }
        // Only the first subject's explore-more item is ever added, once, after all subjects.
        if (!(subjects.size() <= 0) && subjects.get(0).getExploreMoreItem() != null) {
                items.add(subjects.get(0).getExploreMoreItem());
        }

        if(context != null) {
            // The linked-accounts entry is added only when a context is supplied and the factory
            // returns a non-null item.
            LinkedAccountsFeedItem linkedAccountsFeedItem = LinkedAccountsFeedItem.Companion.create(context, subjects);
            if (linkedAccountsFeedItem != null) {
                items.add(linkedAccountsFeedItem);
            }
        }

        // Add footer spacer last.
        items.add(footerSpacer);

        refresh();
    }

    /**
     * Remove the given feed cell item from the feed.
     *
     * @param subjects subjects in the feed. This is needed to add back the zero state cell if necessary
     *                 and also to check if the person has more items in the feed.
     * @param item     the item to remove from the feed
     * @return True if the item was removed, false otherwise.
     */
    public boolean removeItem(List<Subject> subjects, FeedItem item) {
        if (items == null) {
            return false;
        }

        int index = items.indexOf(item);
        if (index != -1) {
            items.remove(index);
            notifyItemRemoved(index);
            // Rebinds the row that slid into the removed slot so its side bar edges are
            // recomputed.
            if (index < items.size()) {
                notifyItemChanged(index);
            }
            // The row just above the removal is treated as a possible person header; index 0, the
            // top spacer, is excluded.
            int personIndex = index - 1;
            if (personIndex > 0) {
                notifyItemChanged(personIndex);
            }

            if (personIndex > 0) {
                IPEPerson person = getPersonAt(personIndex);
                int feedTotal = 0;

                for (final Subject subject : subjects) {
                    // Matches subjects to the person by reference, so only the same IPEPerson
                    // instance counts; if several match, the last one sets feedTotal.
                    if (subject.findPerson(userContext) == person) {
                        feedTotal = subject.getFeedItems().size();
                        if (feedTotal == 0) {
                            items.add(index, new ZeroStateFeedItem(subject.getZeroStateIconKey()));
                            notifyItemInserted(index);
                        }
                    }
                }

                // The header total is updated only when the removed item sat directly under its
                // person header.
                if (hasPersonItems() && items.get(personIndex) instanceof PersonFeedItem) {
                    ((PersonFeedItem) items.get(personIndex)).setFeedTotal(feedTotal);
                    notifyItemChanged(personIndex);
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Example: height 800 and footerHeight 200 give a top spacer of 600 and a bottom spacer of
     * 200, and both rows are then rebound.
     */
    public void setSpacerHeights(int height, int footerHeight) {
        topSpacer.setHeight(height - footerHeight);
        bottomSpacer.setHeight(footerHeight);

        int topSpacerIndex = items.indexOf(topSpacer);
        int bottomSpacerIndex = items.indexOf(bottomSpacer);

        refreshItemAt(topSpacerIndex);
        refreshItemAt(bottomSpacerIndex);
    }

    /**
     * Negative heights clamp to 0. A refresh happens only when the stored height differs or the
     * on-screen footer's layout height differs; the stored height is updated even when the footer
     * is not in the list.
     */
    public void setFooterHeight(int normalFooterHeight, RecyclerView recyclerView) {
        int height = normalFooterHeight;
        if (height < 0) {
            height = 0;
        }

        int footerIndex = items.indexOf(footerSpacer);
        int currentHeight = -1;
        RecyclerView.ViewHolder footerHolder;
        if (footerIndex != -1 && (footerHolder = recyclerView.findViewHolderForAdapterPosition(footerIndex)) != null && footerHolder.itemView != null) {
            currentHeight = footerHolder.itemView.getLayoutParams().height;
        }

        // Only re-adjust the footer if its size has changed.
        if (height != footerSpacer.getHeight() || (currentHeight != -1 && height != currentHeight)) {
            footerSpacer.setHeight(height);
            if (footerIndex != -1) {
                refreshItemAt(footerIndex);
            }
        }
    }

    /**
     * This context is passed to findPerson in setSubjects and removeItem, and it stays null until
     * this is called.
     */
    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    public void setFeedContainer(MenuLaunchHandler feedContainer) {
        this.feedContainer = feedContainer;
    }

    public void setPostResponseListener(FastPassFeedItem.IFeedCellPostResponseListener postResponseListener) {
        this.postResponseListener = postResponseListener;
    }

}
