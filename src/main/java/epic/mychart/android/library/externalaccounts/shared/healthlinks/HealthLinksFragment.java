package epic.mychart.android.library.externalaccounts.shared.healthlinks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.PermissionController;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.externalaccounts.healthconnect.HealthConnectUtils;
import epic.mychart.android.library.externalaccounts.shared.healthdata.HealthDataJobScheduler;
import epic.mychart.android.library.externalaccounts.shared.interfaces.ExternalAccountActionListener;
import epic.mychart.android.library.externalaccounts.shared.interfaces.LinkOperationCallback;
import epic.mychart.android.library.externalaccounts.shared.models.ExternalAccountInfo;
import epic.mychart.android.library.externalaccounts.shared.models.LinkedDevice;
import epic.mychart.android.library.externalaccounts.shared.supportclasses.ExternalAccountRegistry;
import epic.mychart.android.library.externalaccounts.shared.supportclasses.FlowsheetSyncManager;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource;

/**
 * The Health Links screen's fragment: it syncs the linked health data, applies the read
 * permissions the user grants, and unlinks devices or relinks the account for the current
 * person. Changes are handed back to the caller as result extras.
 */
public class HealthLinksFragment extends Fragment {
    private static final String KEY_SOURCE_WORKFLOW = "epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_SOURCE_WORKFLOW";
    /**
     * Result extra read by the Track My Health screens.
     */
    static final String KEY_RELOAD_READINGS = "epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_RELOAD_READINGS";

    private boolean syncStarted;
    private boolean reloadReadings;
    private final ActivityResultLauncher<Set<String>> permissionLauncher = registerForActivityResult(
            PermissionController.createRequestPermissionResultContract(), permissions -> applyGrantedPermissions(permissions, true));

    public static HealthLinksFragment newInstance(HealthLinksActivity.SourceWorkflow sourceWorkflow) {
        HealthLinksFragment fragment = new HealthLinksFragment();
        Bundle args = new Bundle();
        args.putString(KEY_SOURCE_WORKFLOW, sourceWorkflow.getValue());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The source's switch (on while this device is linked) over a row per linked device; tapping a
     * row asks to unlink that device.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Activity activity = requireActivity();
        FlowsheetReadingExternalSource source = HealthConnectUtils.getReadingSource(activity, null);
        ExternalAccountInfo info = ExternalAccountRegistry.getInfo(source);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);

        SwitchCompat toggle = new SwitchCompat(activity);
        toggle.setText(HealthConnectUtils.getReadingSourceName(activity, source));
        toggle.setChecked(info != null && info.getLinkInformation().isDeviceLinked());
        toggle.setOnCheckedChangeListener((view, isChecked) -> {
            if (view.getTag() != null) {
                return;
            }
            if (!isChecked) {
                FlowsheetSyncManager.unlinkAccountBySource(activity, source, new ExternalAccountActionListener() {
                    @Override
                    public void onSucceeded() {
                        onLinksChanged(activity);
                    }

                    @Override
                    public void onError(ServiceResponse error) {
                        setCheckedQuietly(toggle, true);
                    }
                });
            } else if (info != null && info.getLinkInformation().isPatientLinked()) {
                // The account is linked from another install: it is linked again for this one.
                DialogUtil.showConfirmDialog(activity, null, getString(R.string.wp_health_links_upgrade_app_relink, toggle.getText()),
                        getString(R.string.wp_health_links_upgrade_app_relink_positive), getString(R.string.wp_health_links_upgrade_app_relink_negative),
                        new DisconnectDialogListener(this, activity, toggle));
            } else {
                FlowsheetSyncManager.linkDeviceBySource(activity, source, new LinkOperationCallback() {
                    @Override
                    public void onError(ServiceResponse error) {
                        setCheckedQuietly(toggle, false);
                    }

                    @Override
                    public void onSucceeded(String waypointID) {
                        scheduleSync(activity, source, info, waypointID);
                        onLinksChanged(activity);
                    }
                });
            }
        });
        content.addView(toggle);

        if (info != null) {
            for (LinkedDevice device : info.getLinkedDevices()) {
                LinearLayout row = new LinearLayout(activity);
                TextView name = new TextView(activity);
                name.setText(device.getName());
                row.addView(name);
                row.setOnClickListener(view -> DialogUtil.showConfirmDialog(activity, device.getName(), null,
                        getString(R.string.wp_generic_yes), getString(R.string.wp_generic_no), new DeviceUnlinkDialogListener(this, activity, device, row)));
                content.addView(row);
            }
        }
        return content;
    }

    /**
     * @return false while a sync started from this screen is running
     */
    public boolean isSyncCompleted() {
        return !syncStarted;
    }

    /**
     * Runs the scheduled health data sync now. With finishWhenStarted, the screen closes once the
     * sync is on its way (the sync goes on in the background) and asks its caller to reload the
     * readings.
     */
    public void syncNow(boolean finishWhenStarted) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        syncStarted = true;
        new HealthDataJobScheduler(activity).runPendingSync(activity.getApplicationContext());
        reloadReadings = true;
        if (finishWhenStarted) {
            finishWithResult(activity);
        }
    }

    /**
     * Applies the read permissions the user has granted to the rows that are synced.
     *
     * @param reloadReadings whether the caller should reload its readings afterwards
     */
    public void applyGrantedPermissions(Set<String> permissions, boolean reloadReadings) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        new HealthDataJobScheduler(context).applyPermissions(permissions);
        this.reloadReadings |= reloadReadings;
    }

    /**
     * Unlinks the device and removes its row from the screen once the server confirms.
     */
    void disconnectDevice(Activity activity, LinkedDevice device, LinearLayout layout) {
        FlowsheetSyncManager.unlinkDevice(activity, device, new ExternalAccountActionListener() {
            @Override
            public void onSucceeded() {
                ViewGroup parent = (ViewGroup) layout.getParent();
                if (parent != null) {
                    parent.removeView(layout);
                } else {
                    layout.setVisibility(View.GONE);
                }
                onLinksChanged(activity);
            }

            @Override
            public void onError(ServiceResponse error) {
                // The device stays linked and its row stays in place.
            }
        });
    }

    /**
     * Removes the account's existing link (made by another person or install) and links it again
     * for the current person.
     */
    void revokeAndRelink(Activity activity) {
        FlowsheetReadingExternalSource source = HealthConnectUtils.getReadingSource(activity, null);
        // The unlink clears the source's info from the registry: the sync is scheduled with the info as it was.
        ExternalAccountInfo info = ExternalAccountRegistry.getInfo(source);
        FlowsheetSyncManager.unlinkAccountBySource(activity, source, new ExternalAccountActionListener() {
            @Override
            public void onSucceeded() {
                FlowsheetSyncManager.linkDeviceBySource(activity, source, new LinkOperationCallback() {
                    @Override
                    public void onError(ServiceResponse error) {
                        onLinksChanged(activity);
                    }

                    @Override
                    public void onSucceeded(String waypointID) {
                        scheduleSync(activity, source, info, waypointID);
                        onLinksChanged(activity);
                    }
                });
            }

            @Override
            public void onError(ServiceResponse error) {
                // The old link stays as it was.
            }
        });
    }

    /**
     * Schedules the health data sync of the link just made, for the current organization and
     * person, with the source's units and sync days; for Health Connect, the rows to sync are
     * filed by the read permissions the user grants.
     */
    private void scheduleSync(Activity activity, FlowsheetReadingExternalSource source, ExternalAccountInfo info, String linkId) {
        MyChartPerson person = ProxyUser.getActivePerson();
        if (info == null || person == null) {
            return;
        }
        PersistableBundle extras = new PersistableBundle();
        extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid", CustomStrings.getCurrentKey());
        extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wprid", person.accountId);
        extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#linkedid", linkId);
        extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#serverurl", MyChartManager.getUrlForWebServices());
        extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#unit", HealthDataJobScheduler.serializeRows(info));
        extras.putInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#maxsyncdays", info.getMaxSyncDays());
        extras.putInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#externalsource", source.getValue());
        new HealthDataJobScheduler(activity).scheduleSync(extras);
        if (source == FlowsheetReadingExternalSource.HEALTH_CONNECT) {
            Set<Integer> rows = Arrays.stream(info.getRowTypes()).boxed().collect(Collectors.toSet());
            HealthConnectUtils.requestReadPermissions(rows, HealthConnectClient.getOrCreate(activity), this, permissionLauncher,
                    permissions -> applyGrantedPermissions(permissions, true));
        }
    }

    static void setCheckedQuietly(SwitchCompat toggle, boolean checked) {
        toggle.setTag(Boolean.TRUE);
        toggle.setChecked(checked);
        toggle.setTag(null);
    }

    private void onLinksChanged(Activity activity) {
        reloadReadings = true;
        if (activity instanceof HealthLinksActivity) {
            ((HealthLinksActivity) activity).setReloadWebViews(true);
            ((HealthLinksActivity) activity).setFeedInvalidated(true);
        }
    }

    private void finishWithResult(@NonNull Activity activity) {
        Intent data = new Intent();
        data.putExtra(KEY_RELOAD_READINGS, reloadReadings);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
