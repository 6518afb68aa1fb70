package com.brivitra.patientengagement.core.ui.stickyheader;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Interface implement by any adapters which use StickyHeaders.
 */
interface IStickyHeaderDelegate {

    /**
     * Return the appropraite view for the sticky header.
     * @param context The current context.
     * @param section The section index the view is for.
     * @return The view for the sticky header, or null if a view could not be created.
     */
    @Nullable View getStickyHeaderView(@NonNull Context context, int section);

    /**
     * Callback to bind the sticky header view to current section data.
     * @param stickyHeader The sticky header view.
     * @param section The section the header is bound to.
     */
    void bindStickyHeaderData(@NonNull View stickyHeader, int section);

    /**
     * Callback for when a view has been drawn over the recyclerview.
     * @param section The section the header view belongs to.
     * @param heightOnScreen The height ofthe header view on the the screen.
     * @param stickyHeader The header view currently on screen.
     */
    void stickyHeaderDrawnOverSection(int section, int heightOnScreen, @NonNull View stickyHeader);

    /**
     * Callback for when the view is no longer being drawn overtop the recyclerview.
     */
    void stickyHeaderNotDrawn();

    /**
     * Get the current section index for a given item the data reflects.
     * @param itemPosition The position of the item.
     * @return The section the item is part of.
     */
    int getSectionForItem(int itemPosition);

    /**
     * Display sticky header over this section.
     * @param section The section to check.
     * @return Returns true if this section has a sticky header.
     */
    boolean sectionIncludesStickyHeader(int section);
}
