/*
 * Backs a RecyclerView that shows one provider's bio: a header row at position 0, then one
 * question-and-answer row per display pair built from the bio details. updateBio replaces the
 * details and pairs and refreshes the whole list; until it is called, the adapter has no rows.
 * View type 0 inflates the header layout and type 1 the question layout, and binding picks the
 * matching holder.
 */
package com.brivitra.patientengagement.careteam.viewadapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificProviderBioDetails;
import com.brivitra.patientengagement.careteam.views.ProviderBioHeaderViewHolder;
import com.brivitra.patientengagement.careteam.views.QuestionAnswerViewHolder;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.ArrayList;

public class ProviderBioAdapter extends RecyclerView.Adapter {
    private final PatientContext patientContext;
    private EncounterSpecificProviderBioDetails bioDetails;
    private ArrayList<Pair<String, String>> questions;
    private boolean expanded;

    public ProviderBioAdapter(PatientContext patientContext) {
        this.patientContext = patientContext;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header; any other position shows the pair at position - 1.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * bioDetails must not be null, because its display pairs are built at once. expanded is passed
     * to the header on bind, and notifyDataSetChanged redraws every row.
     */
    public void updateBio(Context context, final EncounterSpecificProviderBioDetails bioDetails, boolean expanded) {
        this.bioDetails = bioDetails;
        this.questions = bioDetails.buildBioDisplayPairs(context, patientContext);
        this.expanded = expanded;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: details with 3 pairs give 4 rows, with positions 1 to 3 showing pairs 0 to 2;
        // no details and no pairs give 0 rows.
        int count = 0;
        if (bioDetails != null) {
            count++;
        }
        if(questions != null) {
            count += questions.size();
        }

        return count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_careteam_providerbio_header, parent, false);
            return new ProviderBioHeaderViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_careteam_providerbio_question, parent, false);
            return new QuestionAnswerViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Tells the header whether any question rows follow it.
        boolean hasQuestions = questions != null && questions.size() > 0;
        if (holder instanceof ProviderBioHeaderViewHolder && bioDetails != null) {
            ProviderBioHeaderViewHolder headerViewHolder = (ProviderBioHeaderViewHolder)holder;
            headerViewHolder.bind(bioDetails, expanded, hasQuestions, patientContext);
        } else if (holder instanceof QuestionAnswerViewHolder && questions != null && position <= questions.size()){
            QuestionAnswerViewHolder questionAnswerViewHolder = (QuestionAnswerViewHolder)holder;
            questionAnswerViewHolder.bind(questions.get(position - 1));
        }
    }
}
