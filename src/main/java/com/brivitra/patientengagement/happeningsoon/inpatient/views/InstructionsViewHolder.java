/*
 * Shows event instructions either as plain text or as HTML, using two views in the same row. Each
 * setter hides the other view, so only the mode set last is visible.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.happeningsoon.R;

public class InstructionsViewHolder extends RecyclerView.ViewHolder {
    private View rootView;
    private MyChartTextView plainTextView;
    private FrameLayout htmlContainer;


    public InstructionsViewHolder(View rootView) {
        super(rootView);
        // The root is kept because findViews looks up both views from it.
        this.rootView = rootView;
        findViews();
    }

    private void findViews() {
        plainTextView = (MyChartTextView) rootView.findViewById(R.id.wp_event_details_plain_text_instructions);
        htmlContainer = (FrameLayout) rootView.findViewById(R.id.wp_event_details_html_instructions_container);
    }

    /**
     * The string is set on the text view as given, with no HTML processing.
     */
    public void setPlainText(String htmlText) {
        htmlContainer.setVisibility(View.GONE);
        plainTextView.setVisibility(View.VISIBLE);
        plainTextView.setText(htmlText);
    }
    public void setHtmlText(String htmlText, EncounterContext encounterContext) {
        // Every call adds a new HtmlInstructionsView to htmlContainer after removing any earlier one,
        // so binding the same holder twice leaves one view in it.
        HtmlInstructionsView htmlView = new HtmlInstructionsView(rootView.getContext());
        // The HTML is loaded into the new view before it is attached to the container.
        htmlView.setHtml(htmlText, encounterContext);
        plainTextView.setVisibility(View.GONE);
        htmlContainer.setVisibility(View.VISIBLE);
        htmlContainer.removeAllViews();
        htmlContainer.addView(htmlView);
    }

}
