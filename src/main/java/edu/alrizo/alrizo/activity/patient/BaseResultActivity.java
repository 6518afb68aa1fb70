/*
 * Holds a ResultSummary, a last load date and a load key for result screens such as LabActivity,
 * which read these fields after super.onCreate. Intent extras are read first, and saved state then
 * replaces them. The fragment container is given a white background.
 */
package edu.alrizo.alrizo.activity.patient;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.model.patient.ResultSummary;

@SuppressLint("Registered")
public class BaseResultActivity extends BaseActivity
{
    protected ResultSummary result;
    public String lastLoadDate;
    public String loadKey;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // When extras exist, missing string keys become empty strings. With no extras and no
            // saved state, the fields stay null.
            result = bundle.getParcelable("RESULT");
            lastLoadDate = bundle.getString("LAST_LOAD_DATE", "");
            loadKey = bundle.getString("LOAD_KEY", "");
        }

        if (savedInstanceState != null)
        {
            result = savedInstanceState.getParcelable("RESULT");
            lastLoadDate = savedInstanceState.getString("LAST_LOAD_DATE", "");
            loadKey = savedInstanceState.getString("LOAD_KEY", "");
        }

        // Use a white background for the fragment container.
        if (fragContainer != null)
            fragContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
    }

    /**
     * Writes the keys onCreate reads back, so the same result survives recreation.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("RESULT", result);
        outState.putString("LAST_LOAD_DATE", lastLoadDate);
        outState.putString("LOAD_KEY", loadKey);
    }
}
