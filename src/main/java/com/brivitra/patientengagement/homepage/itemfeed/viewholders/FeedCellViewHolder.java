package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.MenuLaunchHandler;
import com.brivitra.patientengagement.homepage.itemfeed.FeedView;
import com.brivitra.patientengagement.homepage.itemfeed.views.SideBarLineView;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FastPassFeedItem;

import java.lang.ref.WeakReference;

/**
 * Allows more convenient access to the FeedView and MenuLaunchHandler within a BaseFeedCell by storing references to the host objects,
 * and forwards to the contained cell.
 */
public class FeedCellViewHolder extends RecyclerView.ViewHolder {
    private MenuLaunchHandler host;
    private FastPassFeedItem.IFeedCellPostResponseListener postResponseListener;
    /**
     * Held weakly so that holders outliving the feed view do not keep it in memory.
     */
    private WeakReference feedViewRef;
    private BaseFeedCell cell;
    private IPEPerson person;
    private SideBarLineView sideBarLine;

    /**
     * The side bar is found in the item view, so the layout must include that view or
     * updateSideBar will fail.
     */
    public FeedCellViewHolder(View itemView, BaseFeedCell cell, MenuLaunchHandler host, FastPassFeedItem.IFeedCellPostResponseListener postResponseListener, WeakReference feedViewRef) {
        super(itemView);
        this.cell = cell;
        this.host = host;
        this.postResponseListener = postResponseListener;
        this.sideBarLine = itemView.findViewById(R.id.wp_feed_item_side_bar);
        this.feedViewRef = feedViewRef;
    }

    /**
     * Gets the reference to the FeedView this cell was rendered inside of
     *
     * @return FeedView this cell lives inside of. Can return null if the feed view has been garbage collected.
     */
    public FeedView getFeedView() {
        // Throws if the holder was built with a null reference; returns null once the feed view
        // has been collected.
        return (FeedView) feedViewRef.get();
    }

    /**
     * Gets the MenuLaunchHandler passed in when this view holder was created.
     */
    public MenuLaunchHandler getHost() {
        return host;
    }

    public FastPassFeedItem.IFeedCellPostResponseListener getPostResponseListener() {
        return postResponseListener;
    }

    /**
     * Gets the contained cell instance.
     */
    public BaseFeedCell getCell() {
        return cell;
    }

    /**
     * Gets the person associated with this view holder
     */
    public IPEPerson getPerson() {
        // Null until setPerson is called. Cells that read it must handle null.
        return person;
    }

    /**
     * Sets the person associated with this view holder
     */
    public void setPerson(IPEPerson person) {
        this.person = person;
    }

    /**
     * Binds an AbstractFeedItem to the child cell.
     *
     * @param item item to bind the child cell to.
     */
    public void bind(AbstractFeedItem item) {
        cell.bind(item);
    }

    /**
     * The color and corner state are applied even when the side bar is hidden, so showing it later
     * needs no further setup.
     */
    public void updateSideBar(boolean showSideBar, boolean showRoundedTopCorner, boolean showRoundedBottomCorner, int sidebarColor) {
        sideBarLine.setVisibility(showSideBar ? View.VISIBLE : View.GONE);
        sideBarLine.setLineColor(sidebarColor);
        // Both flags map to Both, top only to Top, bottom only to Bottom, and neither to None.
        if (showRoundedTopCorner) {
            if (showRoundedBottomCorner) {
                sideBarLine.setRoundedCornerPosition(SideBarLineView.CornerPosition.Both);
            } else {
                sideBarLine.setRoundedCornerPosition(SideBarLineView.CornerPosition.Top);
            }
        } else {
            if (showRoundedBottomCorner) {
                sideBarLine.setRoundedCornerPosition(SideBarLineView.CornerPosition.Bottom);
            } else {
                sideBarLine.setRoundedCornerPosition(SideBarLineView.CornerPosition.None);
            }
        }
    }
}
