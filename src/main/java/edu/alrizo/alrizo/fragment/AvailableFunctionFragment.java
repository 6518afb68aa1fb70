/*
 * Shows a plain screen under a toolbar with an up arrow, whose only content is the feature text
 * from the arguments. onCreate reads that text before onCreateView puts it on screen, so the view
 * gets either the argument or the default below.
 */
package edu.alrizo.alrizo.fragment;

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

/**
 * Shows the feature passed in as "feature_key" for the sites where it is available.
 */
public class AvailableFunctionFragment extends BaseFragment<MobileResponse<?>>
{
    /**
     * Shown exactly as stored, and stays "UKNOWN" when there are no arguments or no feature_key
     * among them.
     */
    public String feature = "UKNOWN";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            feature = arguments.getString("feature_key", feature);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_available_function, container, false);

        // The casts below need the view's context to be an AppCompatActivity. The toolbar becomes
        // that activity's action bar so the up arrow shows.
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.fragment_available_function_title);
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView featureTextView = view.findViewById(R.id.fragment_available_function_feature_text_view);
        featureTextView.setText(feature);

        return view;
    }
}
