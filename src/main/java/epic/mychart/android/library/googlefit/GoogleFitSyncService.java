/*
 * Runs a scheduled background sync of health data for one linked account. onStartJob consumes a
 * one-time skip flag, skips runs within ten minutes of the last sync, then copies the job extras
 * into fields and starts a GoogleFitSyncTask. The task's onResult hands collected data to
 * performSync, which sends it through GoogleFitClient.sync and acts on the GoogleFitSyncResult,
 * while onComplete finishes the job with the task's reschedule flag. The fields must be filled
 * before startSync, since later steps read them.
 */
package epic.mychart.android.library.googlefit;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.net.Network;
import android.os.AsyncTask;

import epic.mychart.android.library.trackmyhealth.FlowsheetDataType;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sync service for GoogleFit items.
 */
public class GoogleFitSyncService extends JobService
{
    private GoogleFitSyncTask syncTask;
    private int[] enabledRows;
    private String serverUrl;
    private String orgId;
    private String environmentId;
    private String linkedId;
    private String refreshToken;
    private String clientId;
    private String clientSecret;
    private int maxSyncDays;
    private boolean wifiOnly;
    private Network network = null;
    /**
     * Maps row type to unit; filled by parseUnitMap and passed to the sync task.
     */
    private final Map<Integer, String> unitMap = new HashMap<>();

    public GoogleFitSyncService() { }

    @Override
    public boolean onStartJob(final JobParameters jobParameters)
    {
        AppPreferences.init(this);

        // Skip the sync once if the initial sync was flagged to be skipped.
        if (AppPreferences.getBoolean("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#skipinitialsync", false))
        {
            // Clearing the flag first means only this one run is skipped; returning false tells
            // the system no work remains.
            AppPreferences.putBoolean("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#skipinitialsync", false);
            jobFinished(jobParameters, false);
            return false;
        }

        // linkedId is read before the recency check because isRecentlySynced looks up the last
        // sync time by it.
        linkedId = jobParameters.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#linkedid", "");
        enabledRows = jobParameters.getExtras().getIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows");

        // Don't sync if we've synced within the last 10 minutes.
        if (isRecentlySynced())
        {
            jobFinished(jobParameters, false);
            return false;
        }

        serverUrl = jobParameters.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#serverurl", "");

        orgId = jobParameters.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid", "");
        environmentId = AppPreferences.getEnvironmentId();
        refreshToken = jobParameters.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#refreshtoken", "");
        clientId = jobParameters.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#clientid", "");
        clientSecret = jobParameters.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#clientsecret", "");
        maxSyncDays = jobParameters.getExtras().getInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#maxsyncdays", 90);
        // Stored as an int; a missing extra defaults to 1, and any nonzero value means Wi-Fi only.
        wifiOnly = jobParameters.getExtras().getInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wifionly", 1) != 0;
        network = jobParameters.getNetwork();
        parseUnitMap(jobParameters.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#unit", ""));

        startSync(jobParameters);
        // Returning true tells the system the job keeps running on the sync task until jobFinished
        // is called.
        return true;
    }

    private void startSync(final JobParameters jobParameters)
    {
        syncTask = new GoogleFitSyncTask(this, orgId, linkedId, refreshToken, clientId,
                clientSecret, maxSyncDays, enabledRows, unitMap, network, new GoogleFitSyncTask.Callback()
        {
            @Override
            public void onResult(List list, Map units)
            {
                performSync(jobParameters, list, units);
            }

            @Override
            public void onComplete(boolean rescheduleNeeded)
            {
                jobFinished(jobParameters, rescheduleNeeded);
                onSyncFinished();
            }
        });
        // Uses the thread pool executor rather than the default serial one.
        syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private boolean isRecentlySynced()
    {
        long lastSyncTime = GoogleFitSyncTask.getLastSyncTime(linkedId);

        // A stored time of 0 means no earlier sync for this account, so the job proceeds.
        if (lastSyncTime == 0)
            return false;

        Calendar dateOfEarlierSync = Calendar.getInstance(LocaleUtil.getLocale());
        dateOfEarlierSync.add(Calendar.MINUTE, -10);
        Date lastSync = new Date(lastSyncTime);
        // If now is 14:00 the cutoff is 13:50; a last sync at 13:55 falls after it, so the run is
        // skipped.
        return dateOfEarlierSync.getTime().before(lastSync);
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters)
    {
        if (syncTask != null)
        {
            // cancel(false) does not interrupt a running task; returning true asks the system to
            // reschedule the stopped job.
            syncTask.cancel(false);
            syncTask = null;
        }

        return true;
    }

    private void onSyncFinished()
    {

    }

    private void performSync(final JobParameters jobParameters, List list, final Map<Integer, String> units)
    {
        GoogleFitClient.sync(serverUrl, environmentId, linkedId, list, wifiOnly,
                buildEnabledRowNames(), false, new GoogleFitClient.SyncCallback()
        {
            @Override
            public void onSyncResult(GoogleFitSyncResult googleFitSyncResult)
            {
                // The job is finished without a reschedule before the result is handled, whatever
                // the outcome.
                jobFinished(jobParameters, false);

                if (googleFitSyncResult == GoogleFitSyncResult.DISCONNECTED)
                {
                    // A DISCONNECTED result signs out locally, disconnects the client for the
                    // current environment and logs it.
                    GoogleFitLinksController linksController = new GoogleFitLinksController(GoogleFitSyncService.this);
                    linksController.signOut();
                    GoogleFitClient.disconnect(AppPreferences.getEnvironmentId(), null);
                    GoogleFitAnalytics.logDisconnected(GoogleFitSyncService.this, orgId);
                }
                else if (googleFitSyncResult == GoogleFitSyncResult.SUCCESS)
                {
                    // Units are saved only after a successful sync, keyed by linkedId and row
                    // type.
                    for (int key : units.keySet())
                    {
                        GoogleFitUnitStore.saveUnit(linkedId, key, units.get(key));
                    }

                    GoogleFitAnalytics.logSyncSuccess(GoogleFitSyncService.this, orgId);
                }
                else
                {
                    GoogleFitAnalytics.logSyncFailure(GoogleFitSyncService.this, orgId);
                }

                onSyncFinished();
            }
        });
    }

    private String buildEnabledRowNames()
    {
        // Null or empty rows give an empty string.
        if (enabledRows == null || enabledRows.length == 0)
        {
            return "";
        }

        // Row values become enum names joined by a comma and space, so SYSTOLIC and DIASTOLIC
        // values give "SYSTOLIC, DIASTOLIC".
        StringBuilder builder = new StringBuilder(FlowsheetDataType.toDataType(enabledRows[0]).name());
        for (int i = 1; i < enabledRows.length; i++)
        {
            builder.append(", ");
            builder.append(FlowsheetDataType.toDataType(enabledRows[i]).name());
        }
        return builder.toString();
    }

    /**
     * Reads row type and unit pairs from a colon separated string.
     * @param unit The string of alternating row types and units.
     */
    private void parseUnitMap(String unit)
    {
        // "5:kg:7:cm" splits into four parts and maps 5 to kg and 7 to cm; an empty string gives
        // one part and adds nothing.
        String[] parts = unit.split(":");
        for (int ii = 0; ii < parts.length; ii += 2)
        {
            // A trailing type with no unit after it, as in "5:kg:7", is dropped.
            if (ii + 1 >= parts.length)
            {
                break;
            }

            try
            {
                int rowType = Integer.parseInt(parts[ii]);
                String value = parts[ii + 1];
                // A repeated row type keeps the unit that appears last.
                unitMap.put(rowType, value);
            }
            catch (NumberFormatException e)
            {
                // Pairs with a non-numeric row type are skipped.
            }
        }
    }
}
