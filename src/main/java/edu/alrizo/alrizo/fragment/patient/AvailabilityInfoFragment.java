/*
 * Lists availability notices passed in as parcelables, one row per notice, with its title and body
 * handed to TwoLineRowAdapter through RowText, under a toolbar with an up arrow. The list is read
 * in onCreate and given to the adapter in onCreateView, and it is never null when it gets there.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrizo.patient.R;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.adapter.recycler.patient.TwoLineRowAdapter;
import edu.alrizo.alrizo.fragment.base.BaseFragment;
import edu.alrizo.alrizo.model.AvailabilityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the availability notices handed in as "AVAILABILITY_INFO_LIST", each with its title and
 * body.
 */
public class AvailabilityInfoFragment extends BaseFragment<MobileResponse<?>> {

    /**
     * Starts empty, so a missing list shows no rows.
     */
    public List<AvailabilityInfo> availabilityInfos = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Replaced only when the key holds a list; missing arguments or a missing key leave the
        // empty list.
        if (arguments != null && arguments.getParcelableArrayList("AVAILABILITY_INFO_LIST") != null) {
            availabilityInfos = arguments.getParcelableArrayList("AVAILABILITY_INFO_LIST");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view_base, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.fragment_availablity_info_title);
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = view.findViewById(R.id.recycler_view);
        // A single vertical list in the activity's context.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets each row's text through these two callbacks, the title from getTitle
        // and the body from getDetail, instead of reading the notice itself.
        recyclerView.setAdapter(new TwoLineRowAdapter<>(availabilityInfos, new TwoLineRowAdapter.RowText<AvailabilityInfo>() {
            @Override
            public String getTitle(AvailabilityInfo info) {
                return info.getTitle();
            }

            @Override
            public String getDetail(AvailabilityInfo info) {
                return info.getBody();
            }
        }, null));
        return view;
    }
}
