package com.brivitra.patientengagement.todo.tasks;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.DialogResult;
import com.brivitra.patientengagement.todo.models.HostType;
import com.brivitra.patientengagement.todo.models.ListEntry;
import com.brivitra.patientengagement.todo.models.MedicationItem;

import java.util.List;

public class MedsBucketTaskHostFragment extends Fragment implements MedsBucketTaskFragment.MedsBucketHost {
    private MedsBucketRetainedFragment retainedFragment;
    /**
     * Null until refresh runs; onStop reports a result only when it is set.
     */
    private Intent resultIntent;

    public static Fragment newInstance(PatientContext patientContext, MedicationItem bucket, boolean showFutureTasks) {
        Fragment fragment = new MedsBucketTaskHostFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        args.putParcelable("ToDo.tasks.MedsBucketTaskHostFragment.data", bucket);
        args.putBoolean("ToDo.tasks.MedBucketTaskHostFragment.showFuture", showFutureTasks);
        fragment.setArguments(args);
        return fragment;
    }

    public static MedicationItem bucketFromIntent(Intent intent) {
        // Reads the key that refresh writes; an intent without it gives null.
        if (intent.hasExtra("ToDo.tasks.MedsBucketTaskHostFragment.data")) {
            return intent.getParcelableExtra("ToDo.tasks.MedsBucketTaskHostFragment.data");
        } else {
            return null;
        }
    }

    public MedicationItem getBucket() {
        ensureRetainedFragment();
        if (retainedFragment == null) {
            return null;
        }
        return retainedFragment.getBucket();
    }

    public void markViewed(List viewables) {
        // Depends on setUpChildFragments having set retainedFragment in onCreate; unlike
        // getBucket, it does no lookup first.
        retainedFragment.markViewed(viewables);
    }

    private void setUpChildFragments() {
        FragmentManager childFragManager = getChildFragmentManager();
        FragmentTransaction ft = childFragManager.beginTransaction();

        // look for existing retained fragment;
        // create and initialize if necessary

        retainedFragment = (MedsBucketRetainedFragment)childFragManager.findFragmentByTag(".todo.MedsBucketRetainedFragment");
        // A retained fragment found by tag already holds its bucket, so setData runs only on a new
        // one. Without arguments, the new one is left without data.
        if (retainedFragment == null) {
            retainedFragment = MedsBucketRetainedFragment.newInstance(getPatientContext());
            if (getArguments() != null) {
                MedicationItem bucket = getArguments().getParcelable("ToDo.tasks.MedsBucketTaskHostFragment.data");
                retainedFragment.setData(bucket, getContext());
            }
        }

        boolean showFuture = (getArguments() != null) ? getArguments().getBoolean("ToDo.tasks.MedBucketTaskHostFragment.showFuture") : false;
        // With no bucket, the activity is told the load failed and asked to finish; it must
        // implement IComponentHost or the cast throws. The method still goes on to add the child
        // fragments.
        if (retainedFragment.getBucket() == null) {
            ((IComponentHost)getActivity()).handleWebServiceTaskFailed(null);
            getActivity().finish();
        }


        // using childFragManager to make sure we're checking for existing fragments
        Fragment detailsFragment = (MedsBucketTaskFragment) childFragManager.findFragmentByTag(MedsBucketTaskFragment.getFragmentTag());
        if(detailsFragment == null){
            detailsFragment = MedsBucketTaskFragment.newInstance(getPatientContext(), showFuture);
        }

        // Fragments already attached are not added again, so after recreation only missing ones
        // enter the transaction.
        if (!detailsFragment.isAdded()) {
            ft.add(R.id.wp_todo_medbucket_details_fragment, detailsFragment, MedsBucketTaskFragment.getFragmentTag());
        }

        if (!retainedFragment.isAdded()) {
            // Added by tag with no container, so it takes no place in the layout.
            ft.add(retainedFragment, ".todo.MedsBucketRetainedFragment");
        }

        if (!ft.isEmpty()) {
            // Running the pending transactions at once attaches both children before onCreate
            // returns.
            ft.commit();
            childFragManager.executePendingTransactions();
        }
    }

    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        } else {
            return null;
        }
    }

    private void ensureRetainedFragment() {
        // Looks the fragment up by the same tag, through getFragmentManager(), and only while the
        // field is null. The result may stay null, which getBucket and getFooter pass on.
        if (retainedFragment == null) {
            retainedFragment = (MedsBucketRetainedFragment)getFragmentManager().findFragmentByTag(".todo.MedsBucketRetainedFragment");
        }
    }


    public ListEntry getFooter() {
        ensureRetainedFragment();
        if (retainedFragment == null) {
            return null;
        }
        return retainedFragment.getFooter();
    }

    public void refresh() {
        resultIntent = new Intent();
        // Each refresh replaces the intent with a new one holding the current bucket.
        resultIntent.putExtra("ToDo.tasks.MedsBucketTaskHostFragment.data", getBucket());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.wp_todo_medscoach_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpChildFragments();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_todo_medsbuckettaskhostfragment, container, false);
        View root = rootView.findViewById(R.id.wp_root);
        if(getPatientContext() != null && getPatientContext().getOrganization() != null && getPatientContext().getOrganization().getTheme() != null){
            root.setBackgroundColor(getPatientContext().getOrganization()
                    .getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        return rootView;
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing the menu on every prepare leaves this screen with no options items.
        menu.clear();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (resultIntent != null) {
            Fragment hostFragment = getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");
            if (hostFragment != null && hostFragment instanceof TaskHostResultListener) {
                ((TaskHostResultListener) hostFragment).onTaskHostResult(HostType.MEDS_BUCKET_TASK_HOST, DialogResult.OK, resultIntent);
            }
        }
    }
}
