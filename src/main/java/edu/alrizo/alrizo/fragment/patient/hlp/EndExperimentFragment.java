/*
 * Screen for ending an experiment. onCreate takes the experiment from the arguments, and
 * onCreateView shows its goal name and statement under a fixed toolbar title. onBackPressed makes
 * a BaseActivity host run its forced back action.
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
import edu.alrizo.alrizo.fragment.base.BaseFragment;
import edu.alrizo.alrizo.model.hlp.Experiment;

/**
 * Ends the experiment passed in as "EXPERIMENT", showing its goal and statement.
 */
public class EndExperimentFragment extends BaseFragment<MobileResponse<?>>
{
    /**
     * The empty default Experiment remains only when the fragment has no arguments.
     */
    public Experiment experiment = new Experiment();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            experiment = arguments.getParcelable("EXPERIMENT");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_hlp_end_experiment, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.fragment_hlp_end_experiment_title);
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView goalTextView = view.findViewById(R.id.fragment_hlp_end_experiment_goal_text_view);
        TextView statementTextView = view.findViewById(R.id.fragment_hlp_end_experiment_statement_text_view);
        // An experiment without a goal shows an empty goal line.
        goalTextView.setText(experiment.getGoal() != null ? experiment.getGoal().getGoalName() : "");
        statementTextView.setText(experiment.getStatement());

        return view;
    }

    /**
     * EndExperimentActivity hands back to this fragment; it leaves the screen.
     */
    @Override
    public void onBackPressed()
    {
        // With a host that is not a BaseActivity, the press is consumed and nothing happens.
        if (getActivity() instanceof BaseActivity)
            ((BaseActivity) getActivity()).forceOnBackPressed();
    }
}
