package com.brivitra.patientengagement.todo.changes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.brivitra.patientengagement.todo.tasks.ToDoComponentHostFragment;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

public class ToDoChangeDetailHostFragment extends Fragment {
    /**
     * Filled from the arguments in onCreate and handed to the child detail fragment.
     */
    private ToDoChange toDoChange;
    private boolean viewedByUser;
    private ToDoChangeDetailFragment detailFragment;
    static public Fragment newInstance(PatientContext patientContext, ToDoChange toDoChange, boolean viewedByUser) {
        Fragment toDoDetailHostFragment = new ToDoChangeDetailHostFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ToDo.changes.ToDoChangeDetailHostFragment.ToDoChange", toDoChange);
        bundle.putParcelable("ToDo_PatientContext", patientContext);
        bundle.putBoolean("ToDo.changes.ToDoChangeDetailHostFragment.ViewedByUser", viewedByUser);
        toDoDetailHostFragment.setArguments(bundle);
        return toDoDetailHostFragment;
    }

    /**
     * Looks up the child by tag, so a child the child fragment manager already has is reused
     * instead of a second one being added.
     */
    private void addDetailFragment() {
        // Reuse an existing detail fragment if present, otherwise create and add one.
        FragmentManager detailManager = getChildFragmentManager();
        FragmentTransaction ft = detailManager.beginTransaction();
        detailFragment = (ToDoChangeDetailFragment) detailManager.findFragmentByTag("ToDo.changes.ToDoChangeDetailFragment");
        if (detailFragment == null) {
            detailFragment = ToDoChangeDetailFragment.newInstance(getPatientContext(), toDoChange, viewedByUser);
        }

        if(!detailFragment.isAdded()) {
            ft.add(R.id.wp_todo_change_details_fragment_layout, detailFragment, "ToDo.changes.ToDoChangeDetailFragment");
        }

        // Commits only when the child was newly added; executePendingTransactions then runs the
        // add right away instead of later.
        if (!ft.isEmpty()) {
            ft.commit();
            detailManager.executePendingTransactions();
        }

    };

    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is changed once the activity exists; onStop puts the To-Do title back.
        getActivity().setTitle(getResources().getString(R.string.wp_todo_changes_activity));
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields are read from the arguments only when not yet set, and this must come before
        // addDetailFragment, or the child would get a null change.
        if (toDoChange == null) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                toDoChange = (ToDoChange) arguments.getParcelable("ToDo.changes.ToDoChangeDetailHostFragment.ToDoChange");
                viewedByUser = arguments.getBoolean("ToDo.changes.ToDoChangeDetailHostFragment.ViewedByUser");
            }
        }

        // The child is added in onCreate, using the fields just read from the arguments.
        addDetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_todo_change_details_fragment, container, false);

        // The background is themed from the patient context's organization, and only when that
        // context, organization and theme are all present.
        if (getPatientContext() != null && getPatientContext().getOrganization() != null && getPatientContext().getOrganization().getTheme() != null) {
            view.findViewById(R.id.wp_root).setBackgroundColor(getPatientContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        return view;
    }

    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    public void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
        // Puts back the To-Do title that onActivityCreated replaced.
        getActivity().setTitle(ToDoUtils.getToDoTitle(getContext()));
        Fragment toDoFragment = getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");

        if (toDoFragment != null && toDoFragment instanceof ToDoComponentHostFragment) {
            ((ToDoComponentHostFragment)toDoFragment).setContentImportant(true);
        }

    }
}
