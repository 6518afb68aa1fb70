/*
 * Hosts the tasks-package fragment of the same simple name and opens it in one of several modes.
 * The static factories pack a patient context and mode flags into the argument bundle.
 * onActivityCreated later reads them back, picks which inner fragment to build, and adds it to the
 * component frame under a fixed tag. That tag lets a later pass find the existing inner fragment
 * instead of adding another. Theme setup from the patient's organization follows, and the
 * lifecycle overrides report to the instrumentation callbacks.
 */
package com.brivitra.patientengagement.todo.component;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.utilities.ToDoThemeUtils;

/**
 * Fragment that hosts the ToDo tasks fragment.
 */
public class ToDoComponentHostFragment extends Fragment {


  /**
   * Creates a ToDoComponentHostFragment that displays a list of available ToDos.
   */
  public static Fragment createFragment(PatientContext patientContext, boolean showToDoChanges, boolean showManageReminders, boolean showProgress) {
    // The task ID and instant are empty and overdue is off. onActivityCreated builds the tab for
    // the first true flag among changes, progress and manage reminders, or else the plain to-do
    // tab with blank deep-link values.
    return createFragmentWithArgs(patientContext, showToDoChanges, "", "", false, showManageReminders, showProgress);
  }

  /**
   * Creates a ToDoComponentHostFragment that displays a specific ToDo.
   */
  public static Fragment createFragment(
      PatientContext patientContext,
      String deepLinkTaskId,
      String deepLinkTaskInstant) {
    // All mode flags are false here, so onActivityCreated reaches its last branch and hands the
    // task ID and instant to the deep-link factory.
    return createFragmentWithArgs(patientContext, false, deepLinkTaskId, deepLinkTaskInstant, false, false, false);
  }

  public static Fragment createFragment(
          PatientContext patientContext) {
    // Sets only the overdue flag, and showToDoChanges is false, so onActivityCreated takes the
    // overdue branch and builds the default instance.
    return createFragmentWithArgs(patientContext, false,"","", true, false, false);
  }


  /**
   * Every key is written even when empty or false. The key strings must match the ones read in
   * onActivityCreated exactly, or those reads fall back to their defaults.
   */
  private static Fragment createFragmentWithArgs(
      PatientContext patientContext,
      boolean showToDoChanges,
      String deepLinkTaskId,
      String deepLinkTaskInstant,
      boolean deepLinktoOverdue,
      boolean showManageReminders,
      boolean showProgress) {
    Fragment hostFragment = new ToDoComponentHostFragment();
    Bundle args = new Bundle();
    // getPatientContext reads the context back under this same key.
    args.putParcelable("ToDo_PatientContext", patientContext);
    args.putBoolean("ToDo.tasks.ToDoComponentHostFragment.showToDoChange", showToDoChanges);
    args.putString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskID", deepLinkTaskId);
    args.putString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskInstant", deepLinkTaskInstant);
    args.putBoolean("ToDo.tasks.ToDoComponentHostFragment.deepLinkOverdue", deepLinktoOverdue);
    args.putBoolean("ToDo.tasks.ToDoComponentHostFragment.showToDoManageReminders", showManageReminders);
    args.putBoolean("ToDo.tasks.ToDoComponentHostFragment.showToDoProgress", showProgress);

    hostFragment.setArguments(args);
    return hostFragment;
  }

  /**
   * Returns the patient context if it exists in the bundle.
   *
   * @return PatientContext
   */
  private PatientContext getPatientContext() {
    // Null when no arguments were set or the key is absent. The result is checked for null only
    // before theming; elsewhere it goes straight to the inner factories.
    if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
      return getArguments().getParcelable("ToDo_PatientContext");
    }

    return null;
  }

  /**
   * Adds the {@link com.brivitra.patientengagement.todo.tasks.ToDoComponentHostFragment} to the component frame, and sets the
   * theme based on the organization of the patient context.
   */
  @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // These defaults match what the list factory writes with all flags false, so a missing key
      // behaves like plain list mode.
      boolean shouldShowToDoChanges = false;
      String taskID = "";
      String taskInstant = "";
      boolean shouldDeepLinkToOverdue = false;
      boolean shouldShowManageReminders = false;
      boolean shouldShowToDoProgress = false;

      if (getArguments() != null) {
          if (getArguments().containsKey("ToDo.tasks.ToDoComponentHostFragment.showToDoChange")) {
              shouldShowToDoChanges = getArguments()
                      .getBoolean("ToDo.tasks.ToDoComponentHostFragment.showToDoChange");
          }
          if (getArguments().containsKey("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskID")) {
              taskID = getArguments().getString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskID");
          }
          if (getArguments().containsKey("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskInstant")) {
              taskInstant = getArguments()
                      .getString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskInstant");
          }

          if (getArguments().containsKey("ToDo.tasks.ToDoComponentHostFragment.deepLinkOverdue")) {
              shouldDeepLinkToOverdue = getArguments()
                      .getBoolean("ToDo.tasks.ToDoComponentHostFragment.deepLinkOverdue");
          }
          if (getArguments().containsKey("ToDo.tasks.ToDoComponentHostFragment.showToDoManageReminders")) {
              shouldShowManageReminders = getArguments()
                      .getBoolean("ToDo.tasks.ToDoComponentHostFragment.showToDoManageReminders");
          }

          if (getArguments().containsKey("ToDo.tasks.ToDoComponentHostFragment.showToDoProgress")) {
              shouldShowToDoProgress = getArguments()
                      .getBoolean("ToDo.tasks.ToDoComponentHostFragment.showToDoProgress");
          }
      }
      // Uses the fragment manager this host itself belongs to, so the inner fragment is added
      // alongside the host rather than as its child.
      if (getFragmentManager() != null) {
          // Looks up an earlier inner fragment by the tag used in the add below; the cast expects
          // that tag to hold only the tasks-package fragment.
          Fragment hostFragment = (com.brivitra.patientengagement.todo.tasks.ToDoComponentHostFragment) getFragmentManager()
                  .findFragmentByTag("ToDo.tasks.ToDoHostFragment");
          // A new inner fragment is built only when none exists. Branch order sets precedence:
          // changes beats overdue, overdue beats progress, progress beats manage reminders, and
          // the deep-link branch is the fallback. For example, changes and progress both true
          // gives the changes tab.
          if (hostFragment == null) {
              if (shouldShowToDoChanges) {
                  hostFragment = com.brivitra.patientengagement.todo.tasks.ToDoComponentHostFragment
                          .newTabInstance(getPatientContext(), com.brivitra.patientengagement.todo.tasks.ToDoComponentHostFragment.ToDoTab.TODO_CHANGES_ACTIVITY);
              } else if(shouldDeepLinkToOverdue) {
                  // Check for overdue tasks deeplink
                  hostFragment = com.brivitra.patientengagement.todo.tasks.ToDoComponentHostFragment
                          .newDefaultInstance(getPatientContext());
              } else if (shouldShowToDoProgress) {
                  hostFragment = com.brivitra.patientengagement.todo.tasks.ToDoComponentHostFragment
                          .newTabInstance(getPatientContext(), com.brivitra.patientengagement.todo.tasks.ToDoComponentHostFragment.ToDoTab.TODO_PROGRESS_ACTIVITY);
              } else if (shouldShowManageReminders) {
                  // Keeps a typed reference so setShowManageReminders can be called on the new
                  // instance before it is added below.
                  com.brivitra.patientengagement.todo.tasks.ToDoComponentHostFragment manageRemindersFragment = com.brivitra.patientengagement.todo.tasks.ToDoComponentHostFragment
                          .newInstance(getPatientContext());
                  hostFragment = manageRemindersFragment;
                  manageRemindersFragment.setShowManageReminders();
              }else {
                  // Also reached in list mode with no flags, where taskID and taskInstant are the
                  // empty strings from the defaults or the list factory.
                  hostFragment = com.brivitra.patientengagement.todo.tasks.ToDoComponentHostFragment
                          .newDeepLinkInstance(getPatientContext(), com.brivitra.patientengagement.todo.tasks.ToDoComponentHostFragment.ToDoTab.TODO_ACTIVITY,
                                  taskID, taskInstant, Boolean.FALSE);
              }

          }

          // A fragment found by tag may already be added, and adding it again would throw, so only
          // one not yet added is committed.
          if (!hostFragment.isAdded()) {
              getFragmentManager().beginTransaction()
                      .add(R.id.wp_component_frame, hostFragment, "ToDo.tasks.ToDoHostFragment")
                      .commit();
          }
      }

      // The theme is applied after the transaction is committed, and only when both the context
      // and its organization exist; otherwise the current theme is left unchanged.
      if (getPatientContext() != null && getPatientContext().getOrganization() != null) {
          ToDoThemeUtils.setTheme(getContext(), getPatientContext().getOrganization().getTheme());
      }
  }

  @Override
  public void onPause() {
    // Each lifecycle override notifies the instrumentation callbacks before calling super.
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
  }

}
