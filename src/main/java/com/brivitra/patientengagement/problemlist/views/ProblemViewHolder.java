/*
 * Common base for the two kinds of row in the problem list, so the adapter can bind any row
 * through bindText and bindInlineEducation without knowing whether it is a header or a card. Each
 * subclass decides what those calls do; a header, for example, ignores education.
 */
package com.brivitra.patientengagement.problemlist.views;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.EncounterContext;

public abstract class ProblemViewHolder extends RecyclerView.ViewHolder {
    private View rootView;

    public ProblemViewHolder(View view) {
        super(view);
        rootView = view;
    }

    public abstract void bindText(String largeText);
    public abstract void bindInlineEducation(IInlineEducationSource inlineEducationSource,
                                             IComponentHost componentHost,
                                             EncounterContext encounterContext,
                                             Fragment hostFragment);
}
