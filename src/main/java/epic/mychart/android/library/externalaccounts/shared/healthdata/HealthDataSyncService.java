/*
 * Runs one scheduled background sync of health readings. The job's extras supply the account,
 * credentials, rows, units and network rules, and the job stops early if a skip flag is set or the
 * last sync was under ten minutes ago. Otherwise a FlowsheetReadingSyncTask runs on the shared
 * thread pool to gather readings, and its listener hands them to FlowsheetSyncManager for upload.
 * The per-row upload results are then folded into one FlowsheetReadingsSyncResult, which picks the
 * log call, or a sync cancel and account unlink. onStartJob must fill the fields before
 * startSyncTask, since the task and its callbacks read them.
 */
package epic.mychart.android.library.externalaccounts.shared.healthdata;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.net.Network;
import android.os.AsyncTask;

import epic.mychart.android.library.externalaccounts.googlefit.GoogleFitHelper;
import epic.mychart.android.library.externalaccounts.shared.enums.FlowsheetReadingsSyncResult;
import epic.mychart.android.library.externalaccounts.shared.interfaces.ExternalAccountActionListener;
import epic.mychart.android.library.externalaccounts.shared.interfaces.ExternalAccountStatusListener;
import epic.mychart.android.library.externalaccounts.shared.supportclasses.FlowsheetSyncManager;
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource;
import epic.mychart.android.library.trackmyhealth.supportclasses.TrackMyHealthUtils;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HealthDataSyncService extends JobService {
    /**
     * Bundle.getIntArray gives null when the extra is absent, so this can be null.
     */
    private int[] enabledRows;
    private String linkedId;
    private String serverUrl;
    private String orgId;
    private String refreshToken;
    private String clientSecret;
    private String clientId;
    private int maxSyncDays;
    private Network network = null;
    private boolean wifiOnly;
    /**
     * Kept so onStopJob can cancel the task that is running.
     */
    private FlowsheetReadingSyncTask syncTask;
    private FlowsheetReadingExternalSource externalSource;
    /**
     * Maps row number to unit string and is filled from the unit extra by parseRowsInto before the
     * task starts.
     */
    private final Map<Integer, String> unitMap = new HashMap<>();


    @Override
    public boolean onStartJob(final JobParameters params) {
        // Preferences must be set up before the skip flag is read.
        AppPreferences.init(this);

        if (AppPreferences.getBoolean("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#skipinitialsync", false)) {
            AppPreferences.putBoolean("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#skipinitialsync", false);
            jobFinished(params, false);
            // The flag skips this one sync and is cleared so later syncs run.
            return false;
        }

        // Read before wasSyncedRecently, because the last sync time is looked up by this id.
        linkedId = params.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#linkedid", "");
        enabledRows = params.getExtras().getIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows");

        // Returning false with jobFinished tells the scheduler nothing more runs for this job.
        if (wasSyncedRecently()) {
            jobFinished(params, false);
            return false;
        }

        serverUrl = params.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#serverurl", "");
        orgId = params.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid", "");
        refreshToken = params.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#refreshtoken", "");
        clientId = params.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#clientid", "");
        clientSecret = params.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#clientsecret", "");
        maxSyncDays = params.getExtras().getInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#maxsyncdays", 90);
        // A missing extra defaults to 1, so the sync is wifi-only unless the extra is exactly 0.
        wifiOnly =
                params.getExtras().getInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wifionly", 1) != 0;
        // Falls back to Google Fit when no source is given.
        externalSource = FlowsheetReadingExternalSource.getExternalSource(params.getExtras().getInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#externalsource", FlowsheetReadingExternalSource.GOOGLE_FIT.getValue()));
        network = params.getNetwork();

        HealthDataJobScheduler.parseRowsInto(params.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#unit", ""), unitMap);

        startSyncTask(params);

        // True tells JobScheduler the work goes on off the main thread; jobFinished is called
        // later from a callback.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // cancel(false) does not interrupt a running background step. Returning true asks the
        // scheduler to retry the job.
        if (syncTask != null) {
            syncTask.cancel(false);
            syncTask = null;
        }

        return true;
    }

    private void startSyncTask(final JobParameters params) {
        // onResult moves on to the upload. onRefreshRequired ends the job with no retry and
        // uploads nothing.
        syncTask = new FlowsheetReadingSyncTask(this, orgId, linkedId, refreshToken, clientId, clientSecret, maxSyncDays, enabledRows, unitMap, wifiOnly, network, externalSource, new ExternalAccountStatusListener() {
            @Override
            public void onResult(Map readingsByRow, Map accessCsnMap) {
                fetchReadings(params, readingsByRow, accessCsnMap);
            }

            @Override
            public void onRefreshRequired(boolean refreshRequired) {
                jobFinished(params, false);
                releaseResources();
            }
        });
        // The thread pool lets this run beside other AsyncTasks instead of queuing on the serial
        // executor.
        syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fetchReadings(final JobParameters params, Map readingsByRow, final Map<Integer, String> accessCsnMap) {
        // The callback gets one result per row, and handleSyncResult turns them into a single
        // outcome.
        FlowsheetSyncManager.uploadReadings(serverUrl, linkedId, readingsByRow, false, externalSource, resultsMap -> handleSyncResult(params, accessCsnMap, resultsMap));
    }

    private void handleSyncResult(JobParameters params, Map<Integer, String> accessCsnMap, Map<Integer, FlowsheetReadingsSyncResult> syncResults) {
        // The job is marked done with no retry before the results are handled, whatever they turn
        // out to be.
        jobFinished(params, false);

        FlowsheetReadingsSyncResult syncResult = processSyncResults(syncResults, accessCsnMap, linkedId, externalSource);

        switch (syncResult) {
            case INVALID_DATA:
                GoogleFitHelper.logInvalidData(this, orgId);
                break;
            case PARTIAL_SUCCESS:
                GoogleFitHelper.logPartialSyncSuccess(this, orgId);
                break;
            case SUCCESS:
                GoogleFitHelper.logWithDataSuccess(this, orgId);
                break;

            // Both results stop later syncs and unlink the account for this source.
            case DISCONNECTED:
            case BAD_VERSION:
                new HealthDataJobScheduler(this).cancelSync();
                FlowsheetSyncManager.unlinkAccountBySource((Context) null, externalSource, (ExternalAccountActionListener) null);
                GoogleFitHelper.logEpicFileDisconnected(this, orgId);
            break;

            // Reached by FAILURE and TIMEOUT, the only other values processSyncResults can return.
            default:
                GoogleFitHelper.logEpicFileFailure(this, orgId);
                break;
        }

        releaseResources();
    }

    private boolean wasSyncedRecently() {
        long lastSyncTime = FlowsheetReadingSyncTask.getLastSyncTime(linkedId);

        // Zero means no sync has been recorded for this linked id.
        if (lastSyncTime == 0) {
            return false;
        }

        // compareTime is now minus ten minutes. With now at 12:00 and the last sync at 11:55,
        // 11:50 is before 11:55, so this returns true.
        Calendar compareTime = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
        compareTime.add(Calendar.MINUTE, -10);

        return compareTime.getTime().before(new Date(lastSyncTime));
    }

    public static FlowsheetReadingsSyncResult processSyncResults(Map<Integer, FlowsheetReadingsSyncResult> syncResults, Map<Integer, String> accessCsnMap, final String linkedId, FlowsheetReadingExternalSource externalSource) {
        // Each row reports its own result, but one FlowsheetReadingsSyncResult is returned for the whole operation.
        // A TIMEOUT, DISCONNECTED or BAD_VERSION result is returned as is; otherwise the flags collected below decide.
        FlowsheetReadingsSyncResult finalResult = null;

        boolean success = false;
        boolean failure = false;
        boolean invalidData = false;

        // If several rows report TIMEOUT, DISCONNECTED or BAD_VERSION, the one met last in the
        // map's iteration order is returned.
        for (Integer row : syncResults.keySet()) {
            FlowsheetReadingsSyncResult result = syncResults.get(row);

            // A null row is skipped entirely, so its temporary last reading is not cleared.
            if (result == null) {
                continue;
            }

            switch (result) {
                case SUCCESS:
                    // A full success links the row to the external account and commits its last
                    // reading.
                    TrackMyHealthUtils.linkExternalAccount(linkedId, row, accessCsnMap.get(row), externalSource);
                    FlowsheetReadingSyncTask.commitLastReading(linkedId, row);
                    success = true;
                    break;

                // A partial row commits its reading but does not link, and it counts as both
                // success and failure.
                case PARTIAL_SUCCESS:
                    success = true;
                    failure = true;
                    FlowsheetReadingSyncTask.commitLastReading(linkedId, row);
                    break;

                case FAILURE:
                    failure = true;
                    break;

                // Invalid data links the row but commits no reading.
                case INVALID_DATA:
                    invalidData = true;
                    TrackMyHealthUtils.linkExternalAccount(linkedId, row, accessCsnMap.get(row), externalSource);
                    break;

                case TIMEOUT:
                case DISCONNECTED:
                case BAD_VERSION:
                    finalResult = result;
                    failure = true;
                    break;

                // NO_NETWORK, NETWORK_ERROR, SERVER_ERROR and UNKNOWN_ERROR set no flag. If only
                // these occur, the result falls through to FAILURE.
                default:
                    break;
            }

            // Runs for every non-null row, whatever its result.
            FlowsheetReadingSyncTask.clearTemporaryLastReading(linkedId, row);
        }

        if (finalResult == null) {
            if (success) {
                // The sync time is saved only when no terminal result came back and at least one
                // row succeeded, which arms the ten-minute check.
                FlowsheetReadingSyncTask.setLastSyncTime(linkedId, Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale()).getTimeInMillis());
            }

            // Rows {SUCCESS, INVALID_DATA} give INVALID_DATA, because nothing failed. Rows
            // {PARTIAL_SUCCESS, INVALID_DATA} give PARTIAL_SUCCESS. An empty map sets no flags and
            // gives FAILURE.
            if (invalidData && !failure) {
                finalResult = FlowsheetReadingsSyncResult.INVALID_DATA;
            } else if (success && failure) {
                finalResult = FlowsheetReadingsSyncResult.PARTIAL_SUCCESS;
            } else if (success) {
                finalResult = FlowsheetReadingsSyncResult.SUCCESS;
            } else {
                finalResult = FlowsheetReadingsSyncResult.FAILURE;
            }
        }

        return finalResult;
    }

    private void releaseResources() {
        // Nothing is held that needs releasing.
    }
}
