/*
 * Shows an empty-state row with an optional icon and a message. Both are recolored to the holder's
 * person when one is set. The drawable id comes from the ZeroStateFeedItem, and an id of zero
 * means no icon, so the image is hidden and cleared.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ZeroStateFeedItem;

public class ZeroStateFeedCell extends BaseFeedCell {

    private ImageView iconView;
    private MyChartTextView textView;

    public ZeroStateFeedCell(@NonNull Context context) {
        super(context);
    }

    public ZeroStateFeedCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ZeroStateFeedCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(AbstractFeedItem item) {
        super.bind(item);

        if (item instanceof ZeroStateFeedItem) {
            // iconView is already found here, because the base bind runs findViews before this
            // line on the first call.
            int drawableId = ((ZeroStateFeedItem) item).getDrawableId(iconView.getContext());
            Drawable drawable;
            if (drawableId != 0) {
                drawable = iconView.getResources().getDrawable(drawableId);
                iconView.setVisibility(VISIBLE);
            } else {
                iconView.setVisibility(GONE);
                // A null drawable is still passed to setImageDrawable below, so a recycled cell
                // drops any icon it showed before.
                drawable = null;
            }

            FeedCellViewHolder holder = getContainerViewHolder();
            // Without a holder or a person, the icon and text keep their current colors.
            if (holder != null && holder.getPerson() != null) {
                UiUtil.colorifyDrawable(drawable, holder.getPerson().getColor(iconView.getContext()));
                textView.setTextColor(holder.getPerson().getTextColor(textView.getContext()));
            }
            iconView.setImageDrawable(drawable);
        }
    }

    @Override
    public void findViews() {
        // This does not call super.findViews, because BaseFeedCell declares it abstract.
        iconView = findViewById(R.id.wp_icon);
        textView = findViewById(R.id.wp_hmp_zero_state_text);
    }
}
