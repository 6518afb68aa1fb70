/*
 * Hosts a multi-step experiment creation flow. The activity holds the chosen Goal, the statement
 * and the notes, while a CreateExperimentFragment, added without arguments, drives the steps. The
 * values come from intent extras, then from saved state, and are changed and read through the
 * setters and getters. setStep forwards a step number to the fragment, and back presses go to the
 * fragment.
 */
package edu.alrizo.alrizo.activity.patient.hlp;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.model.hlp.Goal;

import edu.alrizo.alrizo.fragment.patient.hlp.CreateExperimentFragment;

public class CreateExperimentActivity extends BaseActivity
{
    private Goal goal;
    private String statement;
    private String notes;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get the bundle contents
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null)
        {
            goal = bundle.getParcelable("SELECTED_GOAL");
            // Missing text keys become empty strings, not null.
            statement = bundle.getString("STATEMENT", "");
            notes = bundle.getString("NOTES", "");
        }

        if(savedInstanceState != null)
        {
            goal = savedInstanceState.getParcelable("SELECTED_GOAL");
            statement = savedInstanceState.getString("STATEMENT", "");
            notes = savedInstanceState.getString("NOTES", "");
        }

        fragment = (CreateExperimentFragment) this.getSupportFragmentManager().findFragmentByTag("fragment_hlp_create_experiment");

        if(fragment == null)
        {
            // Create the fragment
            fragment = new CreateExperimentFragment<>();
            this.addFragment(fragment, "fragment_hlp_create_experiment");
        }
    }

    /**
     * This casts the inherited fragment field, so it must be called after onCreate has set that
     * field to a CreateExperimentFragment.
     */
    public void setStep(int step)
    {
        CreateExperimentFragment fragment = (CreateExperimentFragment) this.fragment;
        fragment.setStep(step);
    }

    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    public void setGoal(Goal goal)
    {
        this.goal = goal;
    }

    public void setStatement(String statement)
    {
        this.statement = statement;
    }

    public String getNotes()
    {
        return notes;
    }

    public Goal getGoal()
    {
        return goal;
    }

    public String getStatement()
    {
        return statement;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // A null goal is saved as an empty Goal, so after recreation getGoal returns a non-null
        // object.
        outState.putParcelable("SELECTED_GOAL", goal == null ? new Goal() : goal);
        outState.putString("STATEMENT", statement);
        outState.putString("NOTES", notes);
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is not called, so pressing back does only what the fragment's
        // onBackPressed does.
        fragment.onBackPressed();
    }
}
