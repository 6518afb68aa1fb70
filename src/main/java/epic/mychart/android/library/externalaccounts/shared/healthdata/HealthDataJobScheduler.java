/*
 * Keeps a single periodic JobScheduler job, under JOB_ID, that syncs health readings from Google
 * Fit or Health Connect to the server. The job's PersistableBundle extras are the shared state.
 * They hold the org key, account id, linked id, server url, the enabled and disabled row types,
 * the units, the WiFi-only flag, the sync window and the source. Query methods read the pending
 * job's extras. The row-editing methods change a copy of those extras and pass it to scheduleSync,
 * which cancels the old job and schedules the new one. An account counts as linked to the active
 * person only when the stored org key matches the current key up to its first '-' and the stored
 * account id matches exactly.
 */
package epic.mychart.android.library.externalaccounts.shared.healthdata;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.PersistableBundle;
import android.util.Log;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.permission.HealthPermission;
import androidx.health.connect.client.records.Record;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import epic.mychart.android.library.R;
import epic.mychart.android.library.externalaccounts.googlefit.GoogleFitHelper;
import epic.mychart.android.library.externalaccounts.googlefit.GoogleFitScope;
import epic.mychart.android.library.externalaccounts.healthconnect.ChangesTokenCache;
import epic.mychart.android.library.externalaccounts.healthconnect.HealthConnectUtils;
import epic.mychart.android.library.externalaccounts.shared.healthlinks.HealthLinksActivity;
import epic.mychart.android.library.externalaccounts.shared.interfaces.ExternalAccountActionListener;
import epic.mychart.android.library.externalaccounts.shared.interfaces.ExternalAccountStatusListener;
import epic.mychart.android.library.externalaccounts.shared.models.ExternalAccountInfo;
import epic.mychart.android.library.externalaccounts.shared.supportclasses.ExternalAccountRegistry;
import epic.mychart.android.library.externalaccounts.shared.supportclasses.FlowsheetSyncManager;
import epic.mychart.android.library.externalaccounts.shared.supportclasses.HealthMetricMapper;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.WebPortalDeepLink;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource;
import epic.mychart.android.library.trackmyhealth.supportclasses.TrackMyHealthUtils;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.dialogs.DialogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kotlin.reflect.KClass;

/**
 * The Health Data Job Scheduler class. The purpose of this class is to schedule the sync of
 * health data from various health platforms.
 */
public final class HealthDataJobScheduler {
    /**
     * A WiFi-only job waits for an unmetered network; any other job may run on any connection.
     */
    private int networkTypeFor(boolean isWiFiOnly) {
        return isWiFiOnly ? JobInfo.NETWORK_TYPE_UNMETERED : JobInfo.NETWORK_TYPE_ANY;
    }

    /**
     * Only the org key is checked here, not the person, so a job saved for "ORG1-A" counts as
     * pending for "ORG1-B". A job with no stored org key reads as "", which matches only a key
     * whose part before '-' is also empty.
     */
    public boolean hasPendingJobForOrg(String orgKey) {
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (job.getId() == HealthDataJobScheduler.JOB_ID) {
                PersistableBundle extras = job.getExtras();
                String savedOrgKey = extras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid", "");

                // Compare only up to the first '-'
                if (orgIdMatches(savedOrgKey, orgKey)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null rather than an empty array when the job belongs to someone other than the
     * active person, or when no enabled rows are stored.
     */
    public int[] getEnabledRows() {
        return getSelectedRows(false);
    }

    public int[] getDisabledRows() {
        return getSelectedRows(true);
    }

    /**
     * Returns UNKNOWN when no job is pending. A pending job with no stored source reads as
     * GOOGLE_FIT through getExternalSource. Scheduling reuses the one JOB_ID, so at most one
     * pending job can match.
     */
    public FlowsheetReadingExternalSource getScheduledSource() {
        FlowsheetReadingExternalSource source = FlowsheetReadingExternalSource.UNKNOWN;
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (job.getId() == HealthDataJobScheduler.JOB_ID) {
                PersistableBundle extras = job.getExtras();
                source = getExternalSource(extras);
            }
        }
        return source;
    }

    /**
     * Returns "" unless the pending job is linked to the active person, because getJobString
     * checks that first.
     */
    public String getRefreshToken() {
        return getJobString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#refreshtoken");
    }

    /**
     * Checks only that the job exists, whoever it belongs to. The owner checks are done by the
     * public methods that call it.
     */
    private boolean hasPendingJob() {
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (job.getId() == HealthDataJobScheduler.JOB_ID) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both checks must pass. The org key is compared by its prefix before the first '-', and the
     * account id must match exactly, so a null wprId never matches.
     */
    public boolean matchesAccount(String orgKey, String wprId) {
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (job.getId() == HealthDataJobScheduler.JOB_ID) {
                PersistableBundle extras = job.getExtras();
                String savedOrgKey = extras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid", "");
                boolean matchWprId = extras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wprid", "").equals(wprId);

                // Compare only up to the first '-'
                if (orgIdMatches(savedOrgKey, orgKey) && matchWprId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The extras must not be null, because isWifiOnly reads them before anything else. The builder
     * is built from the new extras before any cancel, so the old job is still readable while the
     * linked ids are compared.
     */
    public void scheduleSync(PersistableBundle extras) {
        boolean isWifiOnly = isWifiOnly(extras);

        ComponentName serviceComponent = new ComponentName(context, HealthDataSyncService.class);
        JobInfo.Builder builder = new JobInfo.Builder(HealthDataJobScheduler.JOB_ID, serviceComponent)
                .setRequiredNetworkType(networkTypeFor(isWifiOnly))
                .setRequiresCharging(false)     // Don't require charging
                .setRequiresDeviceIdle(false)   // Don't require device idle
                .setPersisted(true)             // Persist across reboots
                .setPeriodic(TimeUnit.MINUTES.toMillis(30)) // Run every 30 minutes
                .setExtras(extras);             // Set the extras

        // A job already pending under JOB_ID is cancelled before the replacement is scheduled.
        // One for the same linked id (new rows or server url) keeps its stored access token and
        // Health Connect change tokens; one for another link goes through cancelSync, which
        // clears them.
        if (hasPendingJob()) {
            // A linked id missing on either side reads as "". So two bundles that both lack it
            // count as the same link, and their tokens are kept.
            String linkedIdKey = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#linkedid";
            if (getPendingBundle().getString(linkedIdKey, "").equals(extras.getString(linkedIdKey, ""))) {
                jobScheduler.cancel(HealthDataJobScheduler.JOB_ID);
            } else {
                cancelSync();
            }
        }

        // Schedule job
        jobScheduler.schedule(builder.build());
    }

    /**
     * Returns "" when no job is pending or the job isn't the active person's, so callers can't
     * tell those cases from a stored empty id.
     */
    public String getLinkedId() {
        return getJobString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#linkedid");
    }

    /**
     * With no signed-in person there is nothing to compare, so the answer is false. Otherwise the
     * current server key and the person's account id are checked against the pending job.
     */
    public boolean isLinkedToCurrentPerson() {
        MyChartPerson activePerson = ProxyUser.getActivePerson();
        if (activePerson == null) {
            return false;
        }

        return matchesAccount(CustomStrings.getCurrentKey(), activePerson.accountId);
    }

    public boolean isScheduled() {
        return hasPendingJob();
    }

    /**
     * Returns true when the job isn't the active person's or none is pending. Otherwise it returns
     * the stored WiFi-only flag, which is true by default.
     */
    public boolean isCurrentAccountSynced() {
        if (!isLinkedToCurrentPerson()) {
            return true;
        }

        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (job.getId() == HealthDataJobScheduler.JOB_ID) {
                PersistableBundle extras = job.getExtras();
                return isWifiOnly(extras);
            }
        }

        return true;
    }

    /**
     * Both ids must be non-null. Each is cut at its first '-', so "ORG1-PROD" and "ORG1-TEST" both
     * become "ORG1" and match. "ORG1" also matches "ORG1-X", while an id without '-' is compared
     * whole.
     */
    private boolean orgIdMatches(String savedOrgId, String currentOrgId) {
        // Find the first '-' in each org id.
        int savedOrgIndex = savedOrgId.indexOf('-');
        int currentOrgIndex = currentOrgId.indexOf('-');

        savedOrgId = savedOrgIndex > -1 ? savedOrgId.substring(0, savedOrgIndex) : savedOrgId;
        currentOrgId = currentOrgIndex > -1 ? currentOrgId.substring(0, currentOrgIndex) : currentOrgId;

        return currentOrgId.equals(savedOrgId);
    }

    /**
     * Acts only on a pending Health Connect job, whoever it belongs to. A Google Fit job, or no
     * job at all, leaves this as a no-op.
     */
    public void runPendingSync(Context context) {
        PersistableBundle extras = getPendingBundle();
        if (extras != null) {
            FlowsheetReadingExternalSource externalSource = getExternalSource(extras);

            if (externalSource == FlowsheetReadingExternalSource.HEALTH_CONNECT) {
                String orgId = extras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid");
                // A blank org id, linked id or server url ends the run quietly before any sync
                // starts, so a half-filled bundle never reaches the upload.
                if (StringUtils.isNullOrWhiteSpace(orgId)) {
                    return;
                }

                String linkedId = extras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#linkedid");
                if (StringUtils.isNullOrWhiteSpace(linkedId)) {
                    return;
                }

                String serverUrl = extras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#serverurl");
                if (StringUtils.isNullOrWhiteSpace(serverUrl)) {
                    return;
                }

                // This can be null when enabled rows were never stored, and it is passed on as is.
                int[] enabledRows = extras.getIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows");
                String unitsString = extras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#unit");
                HashMap<Integer, String> unitsByType = new HashMap<>();

                // A stored string of "12:kg:15:cm" fills the map with {12:"kg", 15:"cm"}, while a
                // blank or missing string leaves it empty.
                parseRowsInto(unitsString, unitsByType);

                // Without a stored value the sync looks back 90 days.
                int maxSyncDays = extras.getInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#maxsyncdays", 90);

                // The sync reports through this listener. onResult uploads what was read and then
                // logs, and onRefreshRequired only logs.
                FlowsheetReadingSyncTask.startHealthConnectSync(context, orgId, linkedId, maxSyncDays, enabledRows, unitsByType, isWifiOnly(extras), new ExternalAccountStatusListener() {
                    @Override
                    public void onResult(Map filteredData, Map statusMap) {
                        // The upload goes to the server url and linked id taken from this job's
                        // extras. The upload's reason map is then combined with the sync's status
                        // map for the log line.
                        FlowsheetSyncManager.uploadReadings(serverUrl, linkedId, filteredData, false, externalSource, result -> logSyncStatus(statusMap, linkedId, externalSource, result));
                    }

                    private static void logSyncStatus(Map statusMap, String linkedId, FlowsheetReadingExternalSource externalSource, Map reasonMap) {
                        Log.i("MyChart", "Health Connect data synced with status: " + HealthDataSyncService.processSyncResults(reasonMap, statusMap, linkedId, externalSource).getValue());
                    }

                    @Override
                    public void onRefreshRequired(boolean requireRefresh) {
                        Log.i("MyChart", "No new Health Connect data.");
                    }
                });
            }
        }
    }

    /**
     * Unlike getJobString, this skips the active-person check and returns the first JOB_ID job's
     * extras, or null when none is pending.
     */
    private PersistableBundle getPendingBundle() {
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (job.getId() == HealthDataJobScheduler.JOB_ID) {
                return job.getExtras();
            }
        }
        return null;
    }

    private boolean isWifiOnly(PersistableBundle extras) {
        // A missing key reads as 1, so jobs are WiFi-only by default, and any non-zero value
        // counts as true.
        return extras.getInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wifionly", 1) != 0;
    }

    /**
     * Returns null when the job isn't the active person's, when none is pending, or when the
     * chosen array is absent or empty. Callers never get an empty array.
     */
    private int[] getSelectedRows(boolean disabledRows) {
        if (!isLinkedToCurrentPerson()) {
            return null;
        }

        // The key picked here is chosen by the flag: true reads the array stored under the
        // disabled-rows key, false reads the enabled-rows key.
        String valueKey =
                disabledRows
                        ? "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows"
                        : "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows";
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (job.getId() == HealthDataJobScheduler.JOB_ID) {
                PersistableBundle extras = job.getExtras();
                int[] rows = extras.getIntArray(valueKey);
                if (rows != null && rows.length != 0) {
                    return rows;
                } else {
                    // Only the first JOB_ID job is read; an empty array there ends the search.
                    break;
                }
            }
        }

        return null;
    }

    /**
     * Serializes the given rows into a single string in format UNIT_1:UNIT_VALUE_1:...
     * @param info The supported rows.
     * @return The serialized rows.
     */
    public static String serializeRows(ExternalAccountInfo info) {
        StringBuilder sb = new StringBuilder();

        HashMap<Integer, String> unitsByType = info.getUnitsByType();
        boolean isFirst = true;
        // Pairs follow HashMap iteration order, which is unspecified, but parseRowsInto does not
        // depend on order. For example, {3:"lb", 7:"in"} gives "3:lb:7:in" or "7:in:3:lb", and an
        // empty map gives "".
        for (Integer rowType : unitsByType.keySet()) {
            if (!isFirst) {
                sb.append(":");
            }

            sb.append(rowType);
            sb.append(":");
            sb.append(unitsByType.get(rowType));
            isFirst = false;
        }

        return sb.toString();
    }

    /**
     * De-serializes the given string into the destination hash map. Format is expected to be
     * UNIT_1:UNIT_VALUE_1:...
     * @param src The serialized string of units by type.
     * @param dst The destination hash map.
     */
    public static void parseRowsInto(String src, Map<Integer, String> dst) {
        if (StringUtils.isNullOrWhiteSpace(src)) {
            return;
        }

        // Tokens are read in pairs of key and value. A trailing odd token is dropped, and a pair
        // whose key isn't an int is skipped, so "x:kg:5:cm" adds only {5:"cm"}. A repeated key
        // keeps its last value, and entries already in dst are left in place.
        String[] split = src.split(":");
        for (int i = 0; i < split.length; i += 2) {
            if (i + 1 < split.length) {
                try {
                    int unit = Integer.parseInt(split[i]);
                    String value = split[i + 1];
                    dst.put(unit, value);
                } catch (NumberFormatException e) {
                    // Do nothing
                }
            }
        }
    }

    private FlowsheetReadingExternalSource getExternalSource(PersistableBundle extras) {
        // A job stored without a source is treated as Google Fit.
        int externalSourceNum = extras.getInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#externalsource", FlowsheetReadingExternalSource.GOOGLE_FIT.getValue());
        return FlowsheetReadingExternalSource.getExternalSource(externalSourceNum);
    }

    /**
     * Gives "" in three cases: the job isn't the active person's, no job is pending, or the key is
     * absent.
     */
    private String getJobString(String key) {
        if (!isLinkedToCurrentPerson()) {
            return "";
        }

        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (job.getId() == HealthDataJobScheduler.JOB_ID) {
                return job.getExtras().getString(key, "");
            }
        }
        return "";
    }

    public void cancelSync() {
        // The linked id is read before the cancel because getLinkedId reads the pending job, and
        // it would return "" once the job is gone.
        String linkedId = getLinkedId();
        if (hasPendingJob()) {
            FlowsheetReadingExternalSource externalSource = getScheduledSource();
            // Change tokens exist only for Health Connect, so they are cleared only when that is
            // the scheduled source.
            if (externalSource == FlowsheetReadingExternalSource.HEALTH_CONNECT) {
                ChangesTokenCache.clearChangesTokens(linkedId);
            }
            jobScheduler.cancel(HealthDataJobScheduler.JOB_ID);
        }
        // The access token and the disclosure-declined state are reset even when no job was
        // pending. In that case linkedId is "".
        ThisDevice.clearAccessToken(linkedId);
        HealthConnectUtils.resetProminentDisclosureDeclined();
    }

    /**
     * This is static, so it fetches its own JobScheduler. Unlike the other checks, it compares the
     * org id exactly rather than by prefix. It does nothing for blank input, and it returns at the
     * first JOB_ID job that has a different org or already has this url.
     */
    public static void updateServerUrl(Context context, String orgId, String newServerUrl) {
        if (!StringUtils.isNullOrWhiteSpace(orgId) && !StringUtils.isNullOrWhiteSpace(newServerUrl)) {
            JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            for (JobInfo job : jobScheduler.getAllPendingJobs()) {
                if (job.getId() == HealthDataJobScheduler.JOB_ID) {
                    PersistableBundle extras = job.getExtras();
                    boolean matchesOrgId = extras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid", "").equals(orgId);
                    boolean alreadyHasNewServerUrl = extras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#serverurl", "").equals(newServerUrl);

                    if (!matchesOrgId || alreadyHasNewServerUrl) {
                        return;
                    }

                    // scheduleSync needs an instance. The linked id is unchanged, so the
                    // reschedule keeps the stored access token and change tokens.
                    HealthDataJobScheduler healthDataJobScheduler = new HealthDataJobScheduler(context);
                    extras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#serverurl", newServerUrl);
                    healthDataJobScheduler.scheduleSync(extras);
                }
            }
        }
    }

    /**
     * Removes only this device's entry, matched by the id from ThisDevice. When the account is not
     * the active person's job, it also unlinks the source and drops the stored linked-user key.
     * When this device isn't listed, it cancels sync if the job belongs to the active person.
     */
    public void removeLinkedDevice(Context context, ExternalAccountInfo info) {
        for (int i = 0; i < info.getLinkedDevices().size(); ++i) {
            String linkedDeviceId = info.getLinkedDevices().get(i).getId();
            String thisDeviceId = ThisDevice.getOrCreateDeviceId();
            if (thisDeviceId.equals(linkedDeviceId)) {
                // Removing by index is safe here because the method returns right after, so the
                // loop never continues over shifted entries.
                info.getLinkedDevices().remove(i);
                // if account is actively linked to current person, then don't clear any preferences or cancel sync, we just
                // removed one of the linked devices, but the health data sync is still triggering.
                if (!isLinkedToCurrentPerson()) {
                    // If account is not actively linked, perform the standard unlink of the account and remove the
                    // stored linked user key.
                    FlowsheetSyncManager.unlinkAccountBySource(context, info.getExternalSource(), (ExternalAccountActionListener) null);
                    String currentUserKey = TrackMyHealthUtils.getLinkedUserKey(info.getExternalSource());
                    AppPreferences.remove(currentUserKey);
                }
                return;
            }
        }

        // This is reached only when this device was not among the linked devices.
        if (isLinkedToCurrentPerson()) {
            cancelSync();
        }
    }

    /**
     * Finds the job for the active person's org key and account id. New rows are supported types
     * found in neither stored list. Types no longer supported are pruned from both lists, and the
     * job is rescheduled if anything was pruned. Then the user is prompted for the new rows: a
     * dialog for Google Fit, or a permission request for Health Connect. The method stops after
     * the first JOB_ID job, whether or not it matched.
     */
    public void promptNewRows(ExternalAccountInfo info, Fragment fragment, ActivityResultLauncher<Set<String>> requestPermissionsLauncher) {
        final MyChartPerson activePerson = ProxyUser.getActivePerson();
        String wprId;
        if (WebServer.currentServer == null || activePerson == null) {
            return;
        }

        List<JobInfo> allPendingJobs = jobScheduler.getAllPendingJobs();
        String currentWprId = ProxyUser.getActivePerson().accountId;
        if (StringUtils.isNullOrWhiteSpace(currentWprId)) {
            return;
        }

        for (JobInfo job : allPendingJobs) {
            if (job.getId() == HealthDataJobScheduler.JOB_ID) {
                PersistableBundle extras = job.getExtras();
                String savedOrgKey = extras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid", "");

                // Compare only up to the first '-'
                if (orgIdMatches(savedOrgKey, CustomStrings.getCurrentKey())) {
                    wprId = extras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wprid", "");
                    if (wprId.equals(currentWprId)) {
                        // For example, with supported [1,2,3,4], enabled [1,5] and disabled [2],
                        // newRows becomes [3,4]. Enabled is then pruned to [1], which sets
                        // shouldUpdateJob.
                        List<Integer> supportedRows = Arrays.stream(info.getRowTypes()).boxed().collect(Collectors.toList());
                        List<Integer> enabledRows = getRowList(extras, "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows");
                        List<Integer> disabledRows = getRowList(extras, "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows");
                        ArrayList<Integer> newRows = new ArrayList<>();
                        for (Integer supportedRow : supportedRows) {
                            if (!enabledRows.contains(supportedRow) && !disabledRows.contains(supportedRow)) {
                                newRows.add(supportedRow);
                            }
                        }

                        boolean shouldUpdateJob = false;
                        // The loop walks backwards because remove(int) deletes by position. Going
                        // forward would skip the element that slides into the removed slot.
                        for (int i = enabledRows.size() - 1; i >= 0; i--) {
                            if (!supportedRows.contains(enabledRows.get(i))) {
                                enabledRows.remove(i);
                                shouldUpdateJob = true;
                            }
                        }

                        for (int i = disabledRows.size() - 1; i >= 0; i--) {
                            if (!supportedRows.contains(disabledRows.get(i))) {
                                disabledRows.remove(i);
                                shouldUpdateJob = true;
                            }
                        }

                        if (shouldUpdateJob) {
                            // The pruned arrays are written back. scheduleSync sees the same
                            // linked id, so the tokens survive the reschedule.
                            extras.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows", enabledRows.stream().mapToInt(HealthDataJobScheduler::unboxEnabledRowForLaunch).toArray());
                            extras.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows", disabledRows.stream().mapToInt(HealthDataJobScheduler::unboxDisabledRowForLaunch).toArray());
                            scheduleSync(extras);
                        }

                        // Post prompt if there is something to prompt for.
                        Context context = fragment.getContext();
                        // A detached fragment has no context, so the prompt is skipped, but any
                        // pruning has already been saved.
                        if (context == null || newRows.isEmpty()) {
                            return;
                        }

                        FlowsheetReadingExternalSource externalSource = info.getExternalSource();
                        if (externalSource == FlowsheetReadingExternalSource.GOOGLE_FIT) {
                            // filterRowsWithPermission also records each new row in enabled or
                            // disabled and reschedules the job. Only rows whose scope isn't
                            // granted come back for the prompt.
                            List<Integer> rowsReadyForPrompt = filterRowsWithPermission(context, newRows);
                            if (rowsReadyForPrompt.isEmpty()) {
                                return;
                            }

                            String serviceName = GoogleFitHelper.getDataTypesDescription(context, rowsReadyForPrompt);
                            String brandName = WebServer.currentServer.getMyChartBrandName();
                            String linkString = TrackMyHealthUtils.getHealthLinkButtonText(context, isLinkedToCurrentPerson());
                            String accountName = context.getString(R.string.wp_google_fit_name);
                            String title = "";
                            String message = context.getString(R.string.wp_health_links_new_rows_available_to_sync, serviceName, brandName, linkString, accountName);
                            String linkText = "";
                            String linkUrl = "";

                            // The title, link text and url are left empty. A positive tap opens
                            // the health links page, marked as needing new permissions. Negative
                            // and dismiss leave the rows as filterRowsWithPermission stored them.
                            DialogUtil.showConfirmDialog(fragment.getContext(), title, message, linkText, linkUrl, new DialogUtil.ConfirmDialogCallback() {
                                @Override
                                public void onPositiveClick(DialogInterface dialog, int id) {
                                    HashMap<String, String> properties = new HashMap<>();
                                    properties.put("sourceWorkflow", HealthLinksActivity.SourceWorkflow.NEW_PERMISSIONS_REQUIRED.getValue());

                                    WebPortalDeepLink healthLinksWebDeepLink = DeepLinkManager.createDeepLink(
                                            "epichttp://", DeepLinkFeatureIdentifier.HEALTH_LINKS, properties);
                                    DeepLinkManager.executeDeepLink(context, healthLinksWebDeepLink);
                                }

                                @Override
                                public void onNegativeClick(DialogInterface dialog, int id) {}

                                @Override
                                public void onDismiss(DialogInterface dialog) {}
                            });

                        } else {
                            if (requestPermissionsLauncher != null) {
                                // With no launcher, no request is made and the rows stay
                                // unrecorded. The client is built from the instance's context, not
                                // the fragment's. Whatever is granted comes back through
                                // permissionResultCallback to applyPermissions.
                                HealthConnectUtils.requestReadPermissions(new HashSet<>(newRows), HealthConnectClient.getOrCreate(this.context), fragment, requestPermissionsLauncher, permissionResultCallback);
                            }
                        }
                    }
                }
                // Returning here means only the first JOB_ID job is ever looked at.
                return;
            }
        }
    }

    /**
     * Bound once per instance, so the launcher result updates this scheduler's pending job.
     */
    public final ActivityResultCallback<Set<String>> permissionResultCallback = this::applyPermissions;

    /**
     * Works on the pending job regardless of owner, and does nothing if none is pending or no info
     * is registered for its source. Each supported type that maps to a Health Connect record class
     * and isn't in either list is sorted by the granted set. Its read permission moves it to
     * enabled, and without it the type goes to disabled. Types without a record class are not
     * recorded. The job is rescheduled even if nothing was added.
     */
    public void applyPermissions(Set<String> permissions) {
        PersistableBundle extras = getPendingBundle();
        if (extras == null) {
            return;
        }

        List<Integer> enabledRows = getRowList(extras, "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows");
        List<Integer> disabledRows = getRowList(extras, "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows");
        ExternalAccountInfo survey = ExternalAccountRegistry.getInfo(getExternalSource(extras));
        if (survey != null) {
            for (int rowType : survey.getRowTypes()) {
                Integer metricObj = rowType;
                KClass<? extends Record> recordClass = HealthMetricMapper.getRecordClass(rowType);
                if (recordClass != null && !enabledRows.contains(metricObj) && !disabledRows.contains(metricObj)) {
                    if (permissions.contains(HealthPermission.getReadPermission(recordClass))) {
                        enabledRows.add(metricObj);
                    } else {
                        disabledRows.add(metricObj);
                    }
                }
            }

            extras.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows", enabledRows.stream().mapToInt(HealthDataJobScheduler::unboxEnabledRowForSet).toArray());
            extras.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows", disabledRows.stream().mapToInt(HealthDataJobScheduler::unboxDisabledRowForSet).toArray());
            scheduleSync(extras);
        }
    }

    /**
     * Returns the rows still needing permission. The result is empty, with the extras untouched,
     * when there is no Google sign-in account or no pending job. Rows with no scope, or already in
     * a list, are skipped. For newRows [3,4], where only 3's scope is granted, 3 is added to
     * enabled and 4 to disabled, and [4] is returned.
     */
    public List<Integer> filterRowsWithPermission(Context context, ArrayList<Integer> newRows) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null) {
            return Collections.emptyList();
        }

        PersistableBundle extras = getPendingBundle();
        if (extras == null) {
            return Collections.emptyList();
        }

        ArrayList<Integer> showablePermissions = new ArrayList<>();

        List<Integer> enabledRowsList = getRowList(extras, "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows");
        List<Integer> disabledRowsList = getRowList(extras, "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows");
        for (Integer metricType : newRows) {
            GoogleFitScope fitScope = HealthMetricMapper.getGoogleFitScope(metricType);
            if (fitScope == null || enabledRowsList.contains(metricType) || disabledRowsList.contains(metricType)) {
                continue;
            }

            if (GoogleSignIn.hasPermissions(account, fitScope.getScope())) {
                enabledRowsList.add(metricType);
            } else {
                disabledRowsList.add(metricType);
                showablePermissions.add(metricType);
            }
        }

        extras.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows", enabledRowsList.stream().mapToInt(HealthDataJobScheduler::unboxEnabledRowForScopes).toArray());
        extras.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows", disabledRowsList.stream().mapToInt(HealthDataJobScheduler::unboxDisabledRowForScopes).toArray());
        // Reschedules whenever the guards are passed, even if no row was added.
        scheduleSync(extras);

        return showablePermissions;
    }

    /**
     * Returns an empty ArrayList for an absent or empty array. Callers add to and remove from the
     * list this returns.
     */
    private List<Integer> getRowList(PersistableBundle extras, String key) {
        int[] rows = extras.getIntArray(key);
        if (rows == null || rows.length == 0) {
            return new ArrayList<>();
        }

        return Arrays.stream(rows).boxed().collect(Collectors.toList());
    }

    /**
     * Each of the six unbox helpers converts an Integer for mapToInt. A null element would throw a
     * NullPointerException.
     */
    private static int unboxEnabledRowForLaunch(Integer row) {
        return row;
    }

    private static int unboxDisabledRowForLaunch(Integer row) {
        return row;
    }

    private static int unboxEnabledRowForSet(Integer row) {
        return row;
    }

    private static int unboxDisabledRowForSet(Integer row) {
        return row;
    }

    private static int unboxEnabledRowForScopes(Integer row) {
        return row;
    }

    private static int unboxDisabledRowForScopes(Integer row) {
        return row;
    }

    /**
     * Used for the job's ComponentName and for the Health Connect client.
     */
    private final Context context;
    private final JobScheduler jobScheduler;

    /**
     * True only when a person is active, the pending job is not linked to them, and the stored
     * linked-user value for the source equals the current key joined to the account id. For
     * example, key "ORG" and id "123" must give "ORG123".
     */
    public boolean isLinkedForSource(FlowsheetReadingExternalSource externalSource) {
        MyChartPerson activePerson = ProxyUser.getActivePerson();
        if (activePerson == null) {
            return false;
        }

        String currentPersonId = activePerson.accountId;
        String currentlyLinkedPersonId = AppPreferences.getString(TrackMyHealthUtils.getLinkedUserKey(externalSource), "");
        return !isLinkedToCurrentPerson() && currentlyLinkedPersonId.equals(CustomStrings.getCurrentKey() + currentPersonId);
    }

    // The unique id for the Health Data job
    public static final int JOB_ID = 993314966;

    public HealthDataJobScheduler(Context context) {
        this.context = context;
        // The JobScheduler service is looked up once here and shared by every instance method.
        this.jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }
}
