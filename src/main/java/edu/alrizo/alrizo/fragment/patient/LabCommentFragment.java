/*
 * Shows a lab value's comment, taken from the fragment's arguments under the COMMENTS key, in one
 * text view under a toolbar with an up arrow; it makes no request of its own.
 */
package edu.alrizo.alrizo.fragment.patient;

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

public class LabCommentFragment extends BaseFragment<MobileResponse<?>>
{


    /**
     * Stays empty when there are no arguments or the key is missing.
     */
    public String comments = "";


    @Override
    public String getAnalyticsScreenName()
    {
        return getTrackingString(R.string.screen_name_patient_lab_value_comment);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Turns off the base class's default page-view logging.
        shouldUseDefaultLogPageView = false;
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            this.comments = bundle.getString("COMMENTS", "");
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The base method's return value is ignored; the view returned is inflated from this
        // fragment's own layout.
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_patient_lab_detail_comment, container, false);
        TextView commentTextView = view.findViewById(R.id.fragment_patient_lab_detail_comment_textview);
        commentTextView.setText(this.comments);

        // The toolbar becomes the action bar with an up arrow; the casts need an AppCompatActivity
        // host.
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.fragment_lab_comment_title);
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return view;
    }


}
