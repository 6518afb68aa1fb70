/*
 * Shows the settings list, built locally from the signed-in state with no request. Taps on a row
 * are routed to other activities or the system app-details screen. The sign-out row opens a
 * confirmation dialog, and confirming it runs SignOffTask. SignOffForwarder relays that task's
 * start and end back into this fragment.
 */
package edu.alrizo.alrizo.fragment.profile;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.alrizo.patient.R;

import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.activity.profile.AboutActivity;
import edu.alrizo.alrizo.activity.profile.NotificationSettingsActivity;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.adapter.recycler.profile.SettingsAdapter;
import edu.alrizo.alrizo.fragment.base.BaseFragment;
import edu.alrizo.alrizo.model.AnalyticsKeyValueIntString;
import edu.alrizo.alrizo.model.cell.profile.SettingsCell;
import edu.alrizo.alrizo.task.SignOffTask;
import edu.alrizo.alrizo.ui.profile.appointmentcheckin.AppointmentCheckInActivity;
import edu.alrizo.alrizo.ui.profile.privacy.PrivacyActivity;
import edu.alrizo.alrizo.utility.UserPreferences;
import edu.alrizo.alrizo.view.RecyclerViewDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends BaseFragment<MobileResponse<?>> implements RecyclerViewAdapter.ItemClickListener<SettingsCell>{
    /**
     * Replaced on each loadData call. The adapter receives a copy rather than this instance.
     */
    @NonNull
    public List<SettingsCell> cells = new ArrayList<>();

    @Override
    public String getAnalyticsPage() {
        return "settings";
    }

    @Override
    public String getAnalyticsScreenName() {
        return getTrackingString(R.string.screen_name_profile_setting);
    }

    @Override
    public void logAnalyticsPageView() {
        ArrayList<AnalyticsKeyValueIntString> items = new ArrayList<>();
        items.add(new AnalyticsKeyValueIntString(1, "Profile"));

        logAnalyticsPageView(items);
    }

    /**
     * Static entry used by SignOffForwarder to show the modal progress dialog when sign-off
     * starts.
     */
    public static void showModalProgressDialog(SettingsFragment fragment) {
        fragment.setupModalProgressDialog();
    }

    public final void onSignOutClick() {
        showSignOutDialog();
    }

    /**
     * Shows the dialog only while attached to an activity. The positive button runs
     * confirmSignOff, and the negative button just dismisses.
     */
    public final void showSignOutDialog() {
        if (getActivity() != null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());

            builder.setTitle(R.string.alert_dialog_sign_out_title);
            builder.setMessage(R.string.alert_dialog_sign_out_message);
            builder.setPositiveButton(R.string.alert_dialog_sign_out, this::confirmSignOff);
            builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss());

            AlertDialog alertDialog = builder.create();

            alertDialog.show();
        }
    }

    /**
     * The dialog is dismissed before the task starts. Progress display and the start and end
     * callbacks come through the SignOffForwarder built here.
     */
    public final void confirmSignOff(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();

        new SignOffTask(getActivity(), new SignOffForwarder(this), getDeviceId(), getCurrentIdentity(), false).execute();
    }

    public final void openPrivacy() {
        startActivity(new Intent(getActivity(), PrivacyActivity.class));
    }

    public final void openAbout() {
        startActivity(new Intent(getActivity(), AboutActivity.class));
    }

    /**
     * Opens the system app-details page for this package. For package "a.b" the data URI is
     * "package:a.b".
     */
    public final void openDeviceSettings() {
        if (getActivity() != null) {
            Intent manageAppIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + getActivity().getApplicationContext().getPackageName());

            manageAppIntent.setData(uri);

            startExternalActivity(manageAppIntent);
        }
    }

    public final void openAppointmentCheckIn() {
        startActivity(new Intent(getActivity(), AppointmentCheckInActivity.class));
    }

    public final void openOnlineServices() {
        startActivity(new Intent(getActivity(), NotificationSettingsActivity.class));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate((getCurrentIdentity() != null) ? R.menu.menu_patient_profile :
                R.menu.menu_profile, menu);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view_base, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        RecyclerView.ItemDecoration itemDecoration = new RecyclerViewDividerItemDecoration(getActivity(),
                ContextCompat.getDrawable(view.getContext(), R.drawable.recycler_view_line_divider_styled),
                getResources().getDimensionPixelSize(R.dimen.standard_start_margin),
                getResources().getDimensionPixelSize(R.dimen.standard_end_margin), true);
        recyclerView.addItemDecoration(itemDecoration);

        // The adapter is created once and reused when the view is recreated.
        if (adapter == null) {
            adapter = new SettingsAdapter(getActivity(), cells, this);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Installs the toolbar with an up arrow when the fragment owns its action bar, which
        // requires an AppCompatActivity host. Otherwise the toolbar container is hidden.
        if (showActionBar) {
            toolbar = view.findViewById(R.id.toolbar);

            ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
            ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            View toolbarView = view.findViewById(R.id.toolbar_view);

            toolbarView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void loadData() {
        cells = getAdapterItems();

        adapter.setItems(new ArrayList<>(cells));
        adapter.notifyDataSetChanged();
    }

    @NonNull
    private List<SettingsCell> getAdapterItems() {
        List<SettingsCell> items = new ArrayList<>();

        // All three must be non-null to count as signed in. For example, an identity with accounts
        // but a null session id gets the signed-out list.
        if (getCurrentIdentity() != null && getCurrentIdentity().getAccounts() != null && getCurrentIdentity().getSessionId() != null) {
            items.add(new SettingsCell(CellType.ITEM, getStringResource(R.string.fragment_profile_settings_notifications)));
            items.add(new SettingsCell(CellType.ITEM, getStringResource(R.string.fragment_profile_settings_device_settings)));

            // Appointment check-in needs a patient account and a current patient on top of the
            // signed-in state.
            if (isPatientAccount() && getCurrentPatient() != null) {
                items.add(new SettingsCell(CellType.ITEM, getStringResource(R.string.fragment_profile_settings_appointment_check_in)));
            }

            // The privacy row depends on a stored preference, checked the same way in both
            // branches.
            if (new UserPreferences(alriZoApplication).shouldShowPrivacySettings()) {
                items.add(new SettingsCell(CellType.ITEM, getStringResource(R.string.fragment_profile_settings_privacy_settings)));
            }

            items.add(new SettingsCell(CellType.ITEM, getStringResource(R.string.fragment_profile_settings_about)));
            // The sign-out row is the only NO_DISCLOSURE cell, and it appears only when signed in.
            items.add(new SettingsCell(CellType.NO_DISCLOSURE, getStringResource(R.string.fragment_profile_sign_out_reset_all_settings)));
        } else {
            // The signed-out list has three or four rows: notifications, device settings, privacy
            // if enabled, and about.
            items.add(new SettingsCell(CellType.ITEM, getStringResource(R.string.fragment_profile_settings_notifications)));
            items.add(new SettingsCell(CellType.ITEM, getStringResource(R.string.fragment_profile_settings_device_settings)));

            if (new UserPreferences(alriZoApplication).shouldShowPrivacySettings()) {
                items.add(new SettingsCell(CellType.ITEM, getStringResource(R.string.fragment_profile_settings_privacy_settings)));
            }

            items.add(new SettingsCell(CellType.ITEM, getStringResource(R.string.fragment_profile_settings_about)));
        }

        return items;
    }

    @Override
    public void onClick(SettingsCell item, int position) {
        switch (item.getCellType()) {
            case ITEM:
                if (item.getTitle().equals(getStringResource(R.string.fragment_profile_settings_notifications))) {
                    openOnlineServices();
                } else if (item.getTitle().equals(getStringResource(R.string.fragment_profile_settings_device_settings))) {
                    openDeviceSettings();
                } else if (item.getTitle().equals(getString(R.string.fragment_profile_settings_appointment_check_in))) {
                    openAppointmentCheckIn();
                } else if (item.getTitle().equals(getStringResource(R.string.fragment_profile_settings_about))) {
                    openAbout();
                } else if (item.getTitle().equals(getStringResource(R.string.fragment_profile_settings_privacy_settings))) {
                    openPrivacy();
                }

                break;
            case NO_DISCLOSURE:
                break;
            default:
                return;
        }

        if (item.getTitle().equals(getStringResource(R.string.fragment_profile_sign_out_reset_all_settings))) {
            onSignOutClick();
        }
    }
}
