package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;

import java.lang.ref.WeakReference;

/**
 * Defines behavior that every feed cell type must support.
 */
public abstract class BaseFeedCell extends FrameLayout {
    /**
     * Held weakly so the cell does not keep its view holder alive.
     */
    private WeakReference containerViewHolderRef;
    private boolean initialized = false;

    public BaseFeedCell(Context context) {
        super(context);
    }

    public BaseFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Finds any view references that this cell will need. Called automatically the first time
     * {@link BaseFeedCell#bind(AbstractFeedItem)} runs.
     */
    public abstract void findViews();


    /**
     * Gets the FeedCellViewHolder which wraps this BaseFeedCell.
     * Returns null if we are not attached a FeedCellViewHolder.
     *
     * @return FeedCellViewHolder which contains this cell, or null if we are not attached a FeedCellViewHolder
     */
    @Nullable
    public FeedCellViewHolder getContainerViewHolder() {
        if (containerViewHolderRef == null) {
            return null;
        }
        // Returns null once the holder has been garbage collected, even after it was set.
        return (FeedCellViewHolder) containerViewHolderRef.get();
    }

    /**
     * Saves a weak reference to the FeedCellViewHolder that wraps this cell.
     */
    public void setContainerViewHolder(FeedCellViewHolder feedCellViewHolderRef) {
        this.containerViewHolderRef = new WeakReference(feedCellViewHolderRef);
    }

    /**
     * Binds an AbstractFeedItem to this view.
     *
     * @param item item to bind this view to.
     */
    public void bind(AbstractFeedItem item) {
        // The flag makes findViews run only once per cell instance, before any subclass uses its
        // view fields. Subclasses must call super.bind first.
        if (!initialized) {
            initialized = true;
            findViews();
        }
    }
}
