/*
 * Shows a section title and adds extra top padding when the header is the first one. The item view
 * itself is the padded container. The padding it had when the holder was built is remembered, so
 * later binds can put it back.
 */
package com.brivitra.patientengagement.medications.views;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.medications.R;

public class SectionHeaderViewHolder extends BaseMedicationViewHolder {
    private final MyChartTextView titleView;
    private final View container;
    private final IPETheme theme;
    private final Context context;
    /**
     * Captured before any bind changes the padding, so it stays the layout's original top value.
     */
    private final int defaultTopPadding;

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * When isFirst is false the top padding is restored to the view's original value, so a reused
     * view drops padding set by an earlier bind.
     */
    public void bind(String title, boolean isFirst) {
        setTitle(title);
        if(isFirst) {
            // Replaces the top padding with the doubled general padding; the left, right and
            // bottom padding stay as they are.
            applyTopPadding();
        } else {
            container.setPadding(container.getPaddingLeft(),
                    defaultTopPadding,
                    container.getPaddingRight(),
                    container.getPaddingBottom());
        }
    }

    private void applyTopPadding() {
        if(container != null && context != null && context.getResources() != null) {
            // The dimension resolved to whole pixels for the current display density.
            int globalPadding = context.getResources().getDimensionPixelSize(R.dimen.wp_general_padding_double);
            container.setPadding(container.getPaddingLeft(),
                    globalPadding,
                    container.getPaddingRight(),
                    container.getPaddingBottom());
        }
    }

    public SectionHeaderViewHolder(View itemView, @NonNull IPETheme theme, @NonNull Context context) {
        super(itemView);
        // The whole item view is padded, not an inner child.
        this.container = itemView;
        this.titleView = itemView.findViewById(R.id.wp_sectionheader_textview);
        this.theme = theme;
        this.context = context;
        this.defaultTopPadding = itemView.getPaddingTop();
    }
}
