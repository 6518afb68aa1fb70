/*
 * A bottom sheet row shown with the link layout, carrying the click handler that its holder
 * attaches to the whole row.
 */
package com.brivitra.patientengagement.todo.bottomsheet;

import android.graphics.drawable.Drawable;
import android.view.View;

public class LinkItem extends BottomSheetItem {


    public LinkItem(
            ItemType type,
            Drawable icon,
            String title,
            String helperText,
            android.view.View.OnClickListener onClickListener) {
        // Fixes the view type to LINK, so the adapter inflates the link layout and a
        // LinkViewHolder.
        super(type, icon, title, helperText, ItemAdapter.ItemViewType.LINK);
        _clickListener = onClickListener;
    }

    public View.OnClickListener getClickListener() {
        return _clickListener;
    }

    private View.OnClickListener _clickListener;
}
