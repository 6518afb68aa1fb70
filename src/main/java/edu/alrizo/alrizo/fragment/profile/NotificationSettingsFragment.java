/*
 * Notification settings screen with one switch per push category, each kept as an "ON"/"OFF"
 * string preference. loadData shows a loading cell, then, if signed in through EpicLibrary,
 * fetches the POS push status and stores it before populateAdapter builds the cells from
 * preferences. Which switches appear depends on the app's system notification permission,
 * isLegacyMode, a non-empty patient id and sign-in. The POS switch is changed through EpicLibrary,
 * while the others write the preference directly. onResume clears the loaded and found flags
 * before the base resume runs.
 */
package edu.alrizo.alrizo.fragment.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrizo.patient.R;

import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.adapter.recycler.profile.NotificationsAdapter;
import edu.alrizo.alrizo.fragment.base.BaseFragment;
import edu.alrizo.alrizo.fragment.dialog.DialogFragment;
import edu.alrizo.alrizo.model.AnalyticsKeyValueIntString;
import edu.alrizo.alrizo.model.cell.profile.NotificationSwitchCell;
import edu.alrizo.alrizo.utility.EpicLibrary;
import edu.alrizo.alrizo.utility.UserPreferences;
import edu.alrizo.alrizo.view.RecyclerViewDividerItemDecoration;

import epic.mychart.android.library.api.enums.WPAPISetPushNotificationsStatusResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class NotificationSettingsFragment extends BaseFragment<MobileResponse<?>> implements NotificationsAdapter.OnCheckedChangedListener {

    /**
     * Each list holds the preference keys for one category; getAdapterItems passes every key to
     * createSwitchCell.
     */
    public final List<String> contentPushKeys = Collections.singletonList("PREF_NOTIFICATION_CONTENT_PUSH");
    public final List<String> appointmentPushKeys = Collections.singletonList("PREF_NOTIFICATION_APPOINTMENT_PUSH");
    public final List<String> posPushKeys = Collections.singletonList("PREF_NOTIFICATION_POS_PUSH");

    /**
     * Replaced with a new list by loadData and populateAdapter rather than edited in place.
     */
    public List<NotificationSwitchCell> cells = new ArrayList<>();

    @Override
    public void onCheckedChanged(String key, boolean isChecked) {
        // For POS, the preference is written only from the callbacks, once EpicLibrary reports the
        // actual state.
        if ("PREF_NOTIFICATION_POS_PUSH".equals(key)) {
            EpicLibrary.setPushNotifications(requireContext(), isChecked, new EpicLibrary.Companion.OnPushNotificationResultListener() {
                @Override
                public void onSuccess(boolean notificationsEnabled) {
                    new UserPreferences(getContext()).setStringPreferenceByName("PREF_NOTIFICATION_POS_PUSH",
                            notificationsEnabled ? "ON" : "OFF");
                }

                @Override
                public void onFailure(@Nullable WPAPISetPushNotificationsStatusResult failure) {
                    // Any failure stores OFF, whichever state the user asked for.
                    new UserPreferences(getContext()).setStringPreferenceByName("PREF_NOTIFICATION_POS_PUSH", "OFF");

                    // The unsupported message is used when failure is null or is neither turn-on
                    // nor turn-off.
                    String errorMessage = getStringResource(R.string.fragment_profile_notifications_pos_failed_unsupported);
                    if (failure != null) {
                        switch (failure) {
                            case FAILED_TO_TURN_ON:
                                errorMessage = getStringResource(R.string.fragment_profile_notifications_pos_failed_turn_on);
                                break;
                            case FAILED_TO_TURN_OFF:
                                errorMessage = getStringResource(R.string.fragment_profile_notifications_pos_failed_turn_off);
                                break;
                            default:
                                break;
                        }
                    }
                    showDialog(
                            getStringResource(R.string.fragment_profile_notifications_pos_failure_title),
                            errorMessage,
                            getStringResource(R.string.ok),
                            null,
                            null,
                            new DialogFragment.DialogFragmentListener() {
                                @Override
                                public void onDialogPositiveClick(DialogFragment dialog) {
                                    // OK runs this fragment's onResume, which clears isDataLoaded
                                    // and isDataFound before the base resume.
                                    NotificationSettingsFragment.this.onResume();
                                }
                                @Override
                                public void onDialogNegativeClick(DialogFragment dialog) {
                                    // Intentionally blank.
                                }
                                @Override
                                public void onDialogNeutralClick(DialogFragment dialog) {
                                    // Intentionally blank.
                                }
                            }
                    );
                }
            });
        } else {
            // Content and appointment switches are stored on the device only.
            new UserPreferences(getContext()).setStringPreferenceByName(key, isChecked ? "ON" : "OFF");
        }
    }

    private List<NotificationSwitchCell> getAdapterItems() {
        List<NotificationSwitchCell> adapterItems = new ArrayList<>();

        // With app notifications off in system settings, no switches are built and populateAdapter
        // shows the empty state with a retry button.
        if (getActivity() != null && NotificationManagerCompat
                .from(getActivity())
                .areNotificationsEnabled()) {
            if (isLegacyMode) {
                for (final String key : contentPushKeys) {
                    final NotificationSwitchCell switchCell = createSwitchCell(key);
                    if (switchCell != null) {
                        adapterItems.add(switchCell);
                    }
                }
            }

            // Appointment and POS switches need an identity with a non-empty patient id.
            if (getCurrentIdentity() != null
                    && getCurrentIdentity().getPatientId() != null && !getCurrentIdentity().getPatientId().isEmpty()) {

                if (isLegacyMode) {
                    for (final String key : appointmentPushKeys) {
                        NotificationSwitchCell switchCell = createSwitchCell(key);
                        if (switchCell != null) {
                            adapterItems.add(switchCell);
                        }
                    }
                }

                // Only show if we are actually logged in.
                if (EpicLibrary.Companion.isLoggedIn()) {
                    // POS additionally requires an EpicLibrary sign-in, matching loadData, which
                    // only queries the status then.
                    for (final String key : posPushKeys) {
                        NotificationSwitchCell switchCell = createSwitchCell(key);
                        if (switchCell != null) {
                            adapterItems.add(switchCell);
                        }
                    }
                }
            }
        }
        return adapterItems;
    }

    private void setupNoDataInformation() {
        adapter.setEmptyCellProperties(
                getStringResource(R.string.fragment_profile_app_notifications_off_title),
                getStringResource(R.string.fragment_profile_app_notifications_off_subtitle),
                null,
                R.drawable.alrizo_universal_profile_icon_settings,
                getStringResource(R.string.fragment_profile_app_notifications_retry_button),
                this::onRetryButtonClicked
        );
    }

    /**
     * Returns null for an unknown key, and callers skip null. A switch starts off only when its
     * preference equals "OFF" ignoring case: "off" gives false, and "ON" or any other value gives
     * true.
     */
    public final NotificationSwitchCell createSwitchCell(final @NonNull String key) {
        NotificationSwitchCell cell = null;
        UserPreferences preferences = new UserPreferences(getActivity());
        switch (key) {
            case ("PREF_NOTIFICATION_CONTENT_PUSH"):
                cell = new NotificationSwitchCell(
                        CellType.NOTIFICATION,
                        getStringResource(R.string.fragment_profile_notifications_content_header),
                        getStringResource(R.string.fragment_profile_notifications_content_text_body),
                        Collections.singletonList("PREF_NOTIFICATION_CONTENT_PUSH"),
                        Collections.singletonList(getStringResource(R.string.fragment_profile_notifications_push_notifications_text)),
                        Collections.singletonList(preferences.getStringPreferenceByName("PREF_NOTIFICATION_CONTENT_PUSH").equalsIgnoreCase("OFF") ? Boolean.FALSE : Boolean.TRUE)
                );
                break;

            case ("PREF_NOTIFICATION_APPOINTMENT_PUSH"):
                cell = new NotificationSwitchCell(
                        CellType.NOTIFICATION,
                        getStringResource(R.string.fragment_profile_notifications_appointment_reminders_header),
                        getStringResource(R.string.fragment_profile_notifications_appointment_reminders_text_body),
                        Collections.singletonList("PREF_NOTIFICATION_APPOINTMENT_PUSH"),
                        Collections.singletonList(getStringResource(R.string.fragment_profile_notifications_push_notifications_text)),
                        Collections.singletonList(preferences.getStringPreferenceByName("PREF_NOTIFICATION_APPOINTMENT_PUSH").equalsIgnoreCase("OFF") ? Boolean.FALSE : Boolean.TRUE)
                );
                break;

            case ("PREF_NOTIFICATION_POS_PUSH"):
                cell = new NotificationSwitchCell(
                        CellType.NOTIFICATION,
                        getStringResource(R.string.fragment_profile_notifications_pos_push_header),
                        getStringResource(R.string.fragment_profile_notifications_pos_push_text_body),
                        Collections.singletonList("PREF_NOTIFICATION_POS_PUSH"),
                        Collections.singletonList(getStringResource(R.string.fragment_profile_notifications_push_notifications_text)),
                        Collections.singletonList(preferences.getStringPreferenceByName("PREF_NOTIFICATION_POS_PUSH").equalsIgnoreCase("OFF") ? Boolean.FALSE : Boolean.TRUE)
                );
                break;

            default:
                break;
        }
        return cell;
    }

    /**
     * Used as the retry action of the empty-state cell.
     */
    public final void onRetryButtonClicked(View view) {
        if (getContext() != null) {
            openAppNotificationSettings(getContext());
        }
    }

    public final void openAppNotificationSettings(@NonNull Context context) {
        if (getActivity() != null) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getApplicationContext().getPackageName());
            // The fade animation applies to the move into the system settings screen.
            startExternalActivity(intent);
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    public final void populateAdapter() {
        if (adapter != null) {
            cells = new ArrayList<>();
            cells = getAdapterItems();
            // Example: notifications off gives 0 cells, so isDataFound is false and a single EMPTY
            // cell is added, leaving a list of exactly one item.
            isDataFound = cells.size() > 0;
            if (!isDataFound) {
                setupNoDataInformation();
                cells.add(new NotificationSwitchCell(CellType.EMPTY));
            }
            isDataLoaded = true;
            adapter.setDataFound(isDataFound);
            adapter.setDataLoaded(isDataLoaded);
            // The adapter gets a copy, so later changes to cells do not reach it until the next
            // setItems.
            adapter.setItems(new ArrayList<>(cells));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getAnalyticsPage() {
        return "notification settings";
    }

    @Override
    public String getAnalyticsScreenName() {
        return getTrackingString(R.string.screen_name_profile_notification);
    }

    @Override
    public void loadData() {
        if (adapter != null) {
            // Flags are passed as they stand (false after onResume), alongside a single LOADING
            // cell.
            adapter.setDataFound(isDataFound);
            adapter.setDataLoaded(isDataLoaded);

            cells = new ArrayList<>();
            cells.add(new NotificationSwitchCell(CellType.LOADING));

            adapter.setItems(cells);
            adapter.notifyDataSetChanged();
        }

        // When signed in, the list is filled only after the callback; both outcomes end in
        // populateAdapter, and failure stores OFF first.
        if (EpicLibrary.Companion.isLoggedIn()) {
            // Grab the current status of push notifications.
            EpicLibrary.getPushNotifications(new EpicLibrary.Companion.OnPushNotificationResultListener() {
                @Override
                public void onSuccess(boolean notificationsEnabled) {
                    new UserPreferences(getContext()).setStringPreferenceByName("PREF_NOTIFICATION_POS_PUSH",
                            notificationsEnabled ? "ON" : "OFF");
                    populateAdapter();
                }

                @Override
                public void onFailure(@Nullable WPAPISetPushNotificationsStatusResult failure) {
                    new UserPreferences(getContext()).setStringPreferenceByName("PREF_NOTIFICATION_POS_PUSH", "OFF");
                    populateAdapter();
                }
            });
        } else {
            // If not logged in, don't check POS status.
            populateAdapter();
        }
    }

    @Override
    public void logAnalyticsPageView() {
        ArrayList<AnalyticsKeyValueIntString> metrics = new ArrayList<>();
        // A single metric with key 1 and value "Profile".
        metrics.add(new AnalyticsKeyValueIntString(1, "Profile"));

        logAnalyticsPageView(metrics);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle icicle) {
        View rootView = inflater.inflate(R.layout.fragment_recycler_view_base, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);

        // The adapter is created once and kept when the view is rebuilt; it starts with the
        // current cells list.
        if (adapter == null) {
            adapter = new NotificationsAdapter(getActivity(), cells, isDataLoaded, isDataFound, this);
        }

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        RecyclerView.ItemDecoration itemDecoration = new RecyclerViewDividerItemDecoration(
                getActivity(),
                ContextCompat.getDrawable(rootView.getContext(), R.drawable.recycler_view_line_divider_styled),
                getResources().getDimensionPixelSize(R.dimen.standard_start_margin),
                getResources().getDimensionPixelSize(R.dimen.standard_end_margin),
                true
        );
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("Notifications");
        ((AppCompatActivity)rootView.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity)rootView.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The support action bar installed just above is hidden again when showActionBar is false.
        if (!showActionBar) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        // Reset before super.onResume so that the base resume logic sees the data as not loaded.
        isDataLoaded = false;
        isDataFound = false;
        super.onResume();
    }
}
