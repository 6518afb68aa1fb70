/*
 * Shows the steps of creating an experiment. The current step survives recreation through the
 * saved state under "STEP". setStep records the step and, once the views exist, shows the step
 * label and the goal, statement and notes read from the host activity. onBackPressed walks back
 * one step, and from the first step it makes the host leave the screen.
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
import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.activity.patient.hlp.CreateExperimentActivity;
import edu.alrizo.alrizo.fragment.base.BaseFragment;
import edu.alrizo.alrizo.model.hlp.Goal;

/**
 * The steps of creating an experiment. The goal, statement and notes are kept on the hosting
 * CreateExperimentActivity, which moves the fragment between steps through setStep.
 */
public class CreateExperimentFragment<T extends MobileResponse<?>> extends BaseFragment<T>
{
    /**
     * Zero-based index of the step shown; the label displays step + 1, so step 0 appears as step
     * 1.
     */
    public int step = 0;

    private TextView stepTextView;
    private TextView goalTextView;
    private TextView statementTextView;
    private TextView notesTextView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A saved step wins over the default 0, and onCreateView later shows it through setStep.
        if (savedInstanceState != null)
        {
            step = savedInstanceState.getInt("STEP", step);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_hlp_create_experiment, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.fragment_hlp_create_experiment_title);
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        stepTextView = view.findViewById(R.id.fragment_hlp_create_experiment_step_text_view);
        goalTextView = view.findViewById(R.id.fragment_hlp_create_experiment_goal_text_view);
        statementTextView = view.findViewById(R.id.fragment_hlp_create_experiment_statement_text_view);
        notesTextView = view.findViewById(R.id.fragment_hlp_create_experiment_notes_text_view);
        // Called once the views are found; a setStep call made before onCreateView only records
        // the step, because stepTextView is still null then.
        setStep(step);

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("STEP", step);
    }

    /**
     * Shows the given step with what the activity has collected so far.
     */
    public void setStep(int step)
    {
        this.step = step;
        // Without views there is nothing to draw yet; the step is still recorded for the next
        // onCreateView.
        if (stepTextView == null)
            return;

        // For example, step 2 shows the label formatted with 3.
        stepTextView.setText(getString(R.string.fragment_hlp_create_experiment_step, step + 1));
        // ExperimentsActivity hosts this fragment too; only CreateExperimentActivity holds the
        // values.
        if (getActivity() instanceof CreateExperimentActivity)
        {
            CreateExperimentActivity activity = (CreateExperimentActivity) getActivity();
            Goal goal = activity.getGoal();
            goalTextView.setText(goal != null ? goal.getGoalName() : "");
            statementTextView.setText(activity.getStatement());
            notesTextView.setText(activity.getNotes());
        }
    }

    /**
     * Back goes to the previous step; from the first step it leaves the screen.
     */
    @Override
    public void onBackPressed()
    {
        // On step 2, back shows step 1; on step 0, a BaseActivity host is asked to force its back
        // action, and with any other host the press does nothing.
        if (step > 0)
            setStep(step - 1);
        else if (getActivity() instanceof BaseActivity)
            ((BaseActivity) getActivity()).forceOnBackPressed();
    }
}
