/*
 * A section-title row in the problem list. It sets the title text and can replace its top padding
 * so a later header sits further from the row above it. It takes no inline education.
 */
package com.brivitra.patientengagement.problemlist.views;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.problemlist.R;

public class SectionHeaderViewHolder extends ProblemViewHolder {
    private final View itemView;
    private final MyChartTextView headerText;
    private final IPETheme theme;
    private final Context context;
    public SectionHeaderViewHolder(View itemView, IPETheme theme, Context context) {
        super(itemView);
        this.itemView = itemView;
        this.headerText = itemView.findViewById(R.id.wp_problemlist_sectionheader_textview);
        this.theme = theme;
        this.context = context;
    }

    @Override
    public void bindText(String headerText) {
        this.headerText.setText(headerText);
    }

    /**
     * Left empty because header rows carry no education content.
     */
    @Override
    public void bindInlineEducation(IInlineEducationSource inlineEducationSource, IComponentHost componentHost, EncounterContext encounterContext, Fragment hostFragment) { }

    /**
     * Sets the top padding to the double general padding dimension and keeps the left, right and
     * bottom padding. It returns without change if the view, context or resources are missing.
     */
    public void applyTopPadding() {
        if (itemView == null || context == null || context.getResources() == null) {
            return;
        }
        int padding = context.getResources().getDimensionPixelSize(R.dimen.wp_general_padding_double);
        itemView.setPadding(itemView.getPaddingLeft(), padding, itemView.getPaddingRight(), itemView.getPaddingBottom());
    }
}
