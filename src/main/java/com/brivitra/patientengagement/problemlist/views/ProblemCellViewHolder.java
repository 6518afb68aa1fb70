/*
 * A problem-card row for the encounter problem list. It shows the problem's name and, when an
 * inline education source is accepted, shows the education view and makes the whole cell open it
 * on tap. Its views are looked up once in the constructor and reused each time the holder is
 * bound.
 */
package com.brivitra.patientengagement.problemlist.views;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.InlineEducationView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.problemlist.R;

public class ProblemCellViewHolder extends ProblemViewHolder {
    private final ConstraintLayout cellLayout;
    private final MyChartTextView text;
    private final InlineEducationView inlineEducationView;

    @Override
    public void bindText(String problemText) {
        text.setText(problemText);
    }

    /**
     * setInlineEducationSource decides the outcome. When it returns true, a click listener is
     * attached to the whole cell through the instrumentation helper and forwards taps to the
     * education view, which is then shown. When it returns false, the education view is hidden.
     */
    @Override
    public void bindInlineEducation(IInlineEducationSource inlineEducationSource, IComponentHost componentHost,
                                    EncounterContext encounterContext, Fragment hostFragment) {
        if (inlineEducationView.setInlineEducationSource(inlineEducationSource, componentHost, encounterContext, encounterContext, hostFragment)) {
            InstrumentationCallbacks.setOnClickListenerCalled(cellLayout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inlineEducationView.onInlineEducationViewClick();
                }
            });
            inlineEducationView.setVisibility(View.VISIBLE);
        } else {
            inlineEducationView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the text, education and cell-layout views from the inflated problem cell layout.
     * The ids must exist in that layout, or the fields stay null.
     */
    public ProblemCellViewHolder(View view) {
        super(view);
        text = view.findViewById(R.id.wp_problemlist_encounterspecific_problemtext);
        inlineEducationView = view.findViewById(R.id.wp_problemlist_inlineeducation);
        cellLayout = view.findViewById(R.id.wp_problemlist_cell);
    }
}
