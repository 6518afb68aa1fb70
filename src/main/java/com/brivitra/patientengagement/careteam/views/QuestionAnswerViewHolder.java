/*
 * Shows one question and its answer in a provider bio list. The constructor looks up both text
 * views once, and bind copies the pair's first element into the question and its second into the
 * answer.
 */
package com.brivitra.patientengagement.careteam.views;

import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.core.ui.MyChartTextView;

/**
 * This class represents the view that shows a question-and-answer for a provider bio.
 */

public class QuestionAnswerViewHolder extends RecyclerView.ViewHolder {
    private final MyChartTextView questionText;
    private final MyChartTextView answerText;

    public QuestionAnswerViewHolder(View itemView){
        super(itemView);
        questionText = (MyChartTextView)itemView.findViewById(R.id.wp_careteam_providerbio_question_question);
        answerText = (MyChartTextView)itemView.findViewById(R.id.wp_careteam_providerbio_question_answer);
    }

    /**
     * The pair is read positionally: first is the question and second is the answer.
     */
    public void bind(Pair<String, String> question) {
        questionText.setText(question.first);
        answerText.setText(question.second);
    }
}
