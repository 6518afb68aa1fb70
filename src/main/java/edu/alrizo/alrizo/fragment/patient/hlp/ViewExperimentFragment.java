/*
 * Shows one experiment and the coach reviewing it. onCreate takes both from the arguments;
 * onCreateView fills the goal, statement, note, days-remaining and coach views.
 */
package edu.alrizo.alrizo.fragment.patient.hlp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alrizo.patient.R;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.fragment.base.BaseFragment;
import edu.alrizo.alrizo.model.hlp.Coach;
import edu.alrizo.alrizo.model.hlp.Experiment;

/**
 * Shows one experiment, its goal, statement, notes and days left, with the coach reviewing it.
 */
public class ViewExperimentFragment extends BaseFragment<MobileResponse<?>>
{
    /**
     * The empty defaults remain only when the fragment has no arguments; with arguments, both
     * fields take the argument values.
     */
    public Experiment experiment = new Experiment();
    public Coach coach = new Coach();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            experiment = arguments.getParcelable("EXPERIMENT");
            coach = arguments.getParcelable("CURRENT_COACH_RESPONSE");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_hlp_view_experiment, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.fragment_hlp_view_experiment_title);
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // All five views are looked up before filling, so each one below only needs its own value.
        TextView goalTextView = view.findViewById(R.id.fragment_hlp_view_experiment_goal_text_view);
        TextView statementTextView = view.findViewById(R.id.fragment_hlp_view_experiment_statement_text_view);
        TextView noteTextView = view.findViewById(R.id.fragment_hlp_view_experiment_note_text_view);
        TextView daysRemainingTextView = view.findViewById(R.id.fragment_hlp_view_experiment_days_remaining_text_view);
        TextView coachTextView = view.findViewById(R.id.fragment_hlp_view_experiment_coach_text_view);

        // An experiment without a goal shows an empty goal line. The statement and note are set as
        // they come, and the days-remaining line is filled only when an end date exists, otherwise
        // it keeps its layout text.
        goalTextView.setText(experiment.getGoal() != null ? experiment.getGoal().getGoalName() : "");
        statementTextView.setText(experiment.getStatement());
        noteTextView.setText(experiment.getNote());
        // getDaysRemaining needs an end date.
        if (experiment.getEndDate() != null)
            daysRemainingTextView.setText(getString(R.string.fragment_hlp_view_experiment_days_remaining, experiment.getDaysRemaining()));
        coachTextView.setText(coach.getFullName());

        return view;
    }
}
