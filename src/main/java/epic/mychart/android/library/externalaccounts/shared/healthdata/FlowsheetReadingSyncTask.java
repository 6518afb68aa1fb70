/*
 * Pulls health readings for a set of metric codes from either Health Connect or Google Fit on a
 * background thread and hands them, grouped by code, to an ExternalAccountStatusListener.
 * doInBackground picks the source; for Google Fit it fetches each data-source category once
 * through fetchReadings. fetchReadings gets a cached or refreshed access token, parses the JSON
 * points, merges same-day aggregate values and can re-query whole days. When all three are
 * requested, readings coded 32007 and 32008 are also paired into 32105 summaries. Per-code page
 * tokens are shared between fetching and onPostExecute, and the static helpers keep per-account
 * reading and sync times in AppPreferences.
 */
package epic.mychart.android.library.externalaccounts.shared.healthdata;

import android.content.Context;
import android.net.Network;
import android.os.AsyncTask;
import android.util.Log;

import androidx.health.connect.client.HealthConnectClient;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.gms.auth.GoogleAuthException;

import epic.mychart.android.library.externalaccounts.googlefit.GoogleFitAccessToken;
import epic.mychart.android.library.externalaccounts.googlefit.GoogleFitClient;
import epic.mychart.android.library.externalaccounts.googlefit.GoogleFitDataSources;
import epic.mychart.android.library.externalaccounts.googlefit.GoogleFitHelper;
import epic.mychart.android.library.externalaccounts.googlefit.GoogleFitValueType;
import epic.mychart.android.library.externalaccounts.healthconnect.HealthConnectUtils;
import epic.mychart.android.library.externalaccounts.shared.enums.FlowsheetReadingUnit;
import epic.mychart.android.library.externalaccounts.shared.interfaces.ExternalAccountStatusListener;
import epic.mychart.android.library.externalaccounts.shared.models.NewFlowsheetReading;
import epic.mychart.android.library.externalaccounts.shared.supportclasses.HealthMetricMapper;
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource;
import epic.mychart.android.library.trackmyhealth.supportclasses.TrackMyHealthUtils;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.ThisDevice;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask producing a map from metric code to readings; a null result means the sync could not
 * run or aborted, while an empty map means it ran but found nothing.
 */
public class FlowsheetReadingSyncTask extends AsyncTask<Void, Void, Map<Integer, List<NewFlowsheetReading>>> {
    private final String userKey;
    private final String accountKey;
    private final String refreshToken;
    private final String accountName;
    private final String clientId;
    private final boolean isImported;
    private final int daysToSync;
    private final int[] valueTypes;
    /**
     * Private copy of the caller's code-to-string map; fetchReadings looks up the string for a
     * code and passes it to HealthMetricMapper.resolveUnit.
     */
    private final Map dataSourceIds = new HashMap<Integer, String>();
    private final ExternalAccountStatusListener callback;
    /**
     * Held weakly so a pending task does not keep the context alive; get() may yield null once the
     * context is gone, and that value is passed straight to the logging helpers.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Set only for HEALTH_CONNECT and stays null for Google Fit.
     */
    private HealthConnectClient healthConnectClient;
    private final FlowsheetReadingExternalSource source;
    private final Network network;
    /**
     * Per-code page tokens filled by fetchReadings and handed to the listener in onPostExecute
     * along with the readings.
     */
    private final HashMap pageTokens = new HashMap<Integer, String>();

    public FlowsheetReadingSyncTask(Context context, String userKey, String accountKey, String refreshToken, String accountName, String clientId, int daysToSync, int[] valueTypes, Map dataSourceIds, boolean isImported, Network network, FlowsheetReadingExternalSource source, ExternalAccountStatusListener callback) {
        this.contextRef = new WeakReference<>(context);
        this.userKey = userKey;
        this.accountKey = accountKey;
        this.refreshToken = refreshToken;
        this.accountName = accountName;
        this.clientId = clientId;
        this.daysToSync = daysToSync;
        this.valueTypes = valueTypes;
        this.dataSourceIds.clear();
        // putAll copies the entries, so later changes to the caller's map do not reach this task.
        this.dataSourceIds.putAll(dataSourceIds);
        this.isImported = isImported;
        this.network = network;
        this.source = source;
        if (this.source == FlowsheetReadingExternalSource.HEALTH_CONNECT){
            this.healthConnectClient = HealthConnectClient.getOrCreate(context);
        }
        this.pageTokens.clear();
        this.callback = callback;
        // Initialised here on the calling thread because the background work and the static time
        // helpers read and write AppPreferences.
        AppPreferences.init(context);
    }

    public static void startHealthConnectSync(Context context, String userKey, String accountKey, int daysToSync, int[] valueTypes, Map dataSourceIds, boolean isImported, ExternalAccountStatusListener callback){
        // Health Connect needs no refresh token, account name, client id or network, so those are
        // passed as null.
        new FlowsheetReadingSyncTask(context, userKey, accountKey, null, null, null, daysToSync, valueTypes, dataSourceIds, isImported, null, FlowsheetReadingExternalSource.HEALTH_CONNECT, callback).execute();
    }

    public static void startGoogleFitSync(Context context, String userKey, String accountKey, String refreshToken, String accountName, String clientId, int daysToSync, int[] valueTypes, Map dataSourceIds, boolean isImported, ExternalAccountStatusListener callback){
        new FlowsheetReadingSyncTask(context, userKey, accountKey, refreshToken, accountName, clientId, daysToSync, valueTypes, dataSourceIds, isImported, null, FlowsheetReadingExternalSource.GOOGLE_FIT, callback).execute();
    }


    @Override
    public Map<Integer, List<NewFlowsheetReading>> doInBackground(Void... voids) {
        // A blank account key or no requested codes ends the task with null, which onPostExecute
        // reports as onRefreshRequired(false).
        if (StringUtils.isNullOrWhiteSpace(accountKey)){
            return null;
        }

        if (valueTypes == null || valueTypes.length == 0){
            return null;
        }
        Set<Integer> valueTypesSet = Arrays.stream(valueTypes).boxed().collect(Collectors.toSet());
        // Combined readings are only built when all three codes 32105, 32007 and 32008 are
        // requested; if any one is missing, pairing is skipped.
        boolean hasBloodPressure = valueTypesSet.contains(32105) && valueTypesSet.contains(32007) && valueTypesSet.contains(32008);
        // The normalized codes drive both sources; the raw valueTypes are only used for the
        // three-code check above.
        int[] healthConnectValueTypes = TrackMyHealthUtils.normalizeGlucoseCodes(valueTypes);
        if (this.source == FlowsheetReadingExternalSource.HEALTH_CONNECT) {
            if (healthConnectClient == null){
                return null;
            }
            Map<Integer, List<NewFlowsheetReading>> result = HealthConnectUtils.getFlowsheetReadings(contextRef.get(), userKey, accountKey, daysToSync, isImported, healthConnectValueTypes, dataSourceIds, healthConnectClient, pageTokens);

            // An empty Health Connect result is logged as a no-data success and still returned, so
            // the listener gets onRefreshRequired(true).
            if (result.isEmpty()){
                GoogleFitHelper.logNoDataSuccess(contextRef.get(), userKey);
            } else if (hasBloodPressure) {
                // Pairs the i-th 32007 reading with the i-th 32008 reading by position, so the two
                // lists are expected to be the same length and ordered alike; each pair becomes
                // one 32105 reading dated by the 32007 reading.
                List systolicReadings = result.get(32007);
                List diastolicReadings = result.get(32008);
                ArrayList<NewFlowsheetReading> bpReadings = new ArrayList<>();
                if (systolicReadings != null && diastolicReadings != null) {
                    for (int i = 0; i < systolicReadings.size(); i++) {
                        bpReadings.add(combineBloodPressure((NewFlowsheetReading) systolicReadings.get(i), (NewFlowsheetReading) diastolicReadings.get(i)));
                    }
                }
                // An existing 32105 entry is only replaced when at least one pair was built.
                if (!bpReadings.isEmpty()){
                    result.put(32105, bpReadings);
                }
            }
            return result;
        } else if (!StringUtils.isNullOrWhiteSpace(refreshToken)) {
            Map<Integer, List<NewFlowsheetReading>> output = new HashMap<>();
            Date now = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(now);
            // The window starts daysToSync days back from now; with 7 and now at noon on day 10,
            // syncStart is noon on day 3, and fetchReadings drops points ending earlier.
            calendar.add(Calendar.DAY_OF_MONTH, -daysToSync);
            Date syncStart = calendar.getTime();
            Map<Integer, String> uniqueDataSources = GoogleFitDataSources.getDataSourceIds(accountKey, healthConnectValueTypes);

            // Several codes can map to the same data-source category; only the first code of each
            // category is fetched, so later codes sharing it get no entry of their own.
            Set<String> processedCategories = new HashSet<>();
            boolean allNotFetched = true;
            for (int healthMetricCode : healthConnectValueTypes) {
                String category = HealthMetricMapper.getDataSourceId(healthMetricCode);
                if (!processedCategories.contains(category)) {
                    processedCategories.add(category);
                    try {
                        // uniqueDataSources.get may return null for a code; fetchReadings treats a
                        // blank id as a request to start from the default page token.
                        List<NewFlowsheetReading> readings = fetchReadings(syncStart, now, healthMetricCode, uniqueDataSources.get(healthMetricCode));
                        // An empty list skips marking the category as fetched, so allNotFetched
                        // stays true only when every category came back empty.
                        if (readings.isEmpty()){
                            continue;
                        }
                        if (healthMetricCode == 32007 && hasBloodPressure) {
                            ArrayList<NewFlowsheetReading> bpReadings = new ArrayList<>();
                            // For 32007, fetchReadings appends each 32007 reading followed by its
                            // 32008 reading, so entries are taken two at a time; with four entries
                            // [a, a', b, b'] this builds two summaries, and an odd trailing entry
                            // is left unpaired by the size() - 1 bound.
                            for (int i = 0; i < readings.size() - 1; i += 2) {
                                bpReadings.add(combineBloodPressure(readings.get(i), readings.get(i + 1)));
                            }
                            if (!bpReadings.isEmpty()) {
                                output.put(32105, bpReadings);
                            }
                        }

                        // The full list, including the interleaved 32008 entries, is stored under
                        // the fetched code.
                        output.put(healthMetricCode, readings);
                    }  catch (IOException ex) {
                        GoogleFitHelper.logConnectionFailure(contextRef.get(), ex, userKey);
                        return null;
                    } catch (IllegalStateException | JSONException ex) {
                        GoogleFitHelper.logSyncError(contextRef.get(), healthMetricCode, ex, userKey);
                    }
                    allNotFetched = false;
                }
            }
            if (allNotFetched) {
                GoogleFitHelper.logNoDataSuccess(contextRef.get(), userKey);
            }

            return output;
        }

        return null;
    }

    @Override
    public void onPostExecute(Map<Integer, List<NewFlowsheetReading>> result) {
        // Maps the three outcomes to callbacks: null asks for a refresh with false, an empty map
        // asks with true, and any readings go to onResult together with the page tokens collected
        // during the run.
        if (result == null){
            this.callback.onRefreshRequired(false);
        } else if (result.isEmpty()) {
            this.callback.onRefreshRequired(true);
        } else {
            this.callback.onResult(result, pageTokens);
        }
    }

    /**
     * Builds one 32105 reading whose value is the formatted text of the two numeric values; its
     * date and original source come from the first reading only. Both values must be Double, or
     * the casts throw ClassCastException.
     */
    private NewFlowsheetReading combineBloodPressure(NewFlowsheetReading systolicReading, NewFlowsheetReading diastolicReading) {
        Double systolic = (Double) systolicReading.getValue();
        Double diastolic = (Double) diastolicReading.getValue();

        String summary = TrackMyHealthUtils.formatBloodPressure(systolic.doubleValue(), diastolic.doubleValue());
        return NewFlowsheetReading.create(summary, FlowsheetReadingExternalSource.GOOGLE_FIT, Integer.valueOf(32105), FlowsheetReadingUnit.MillimetersOfMercury, systolicReading.getDate(), systolicReading.getOriginalSource(), this.isImported);
    }

    /**
     * Reads one code's points between syncStart and syncEnd and turns them into readings. Throws
     * IllegalStateException when no value type is mapped, no access token is available, or the
     * response is blank or lacks a point array. As side effects it updates pageTokens and the
     * temporary last-reading time for the code.
     */
    private List<NewFlowsheetReading> fetchReadings(Date syncStart, Date syncEnd, int healthMetricCode, String dataSourceId) throws IOException, JSONException {
        List<NewFlowsheetReading> results = new ArrayList<>();

        GoogleFitValueType googleFitValueType = HealthMetricMapper.getGoogleFitValueType(healthMetricCode);

        if (googleFitValueType == null){
            throw new IllegalStateException("Google Fit Value type is null");
        }

        String accessToken = getAccessToken();

        if (StringUtils.isNullOrWhiteSpace(accessToken)){
            throw new IllegalStateException("Access token null or empty");
        }

        // With no data-source id, the code's page token starts at the default; a nextPageToken in
        // the response overrides it below.
        if (StringUtils.isNullOrWhiteSpace(dataSourceId)){
            pageTokens.put(healthMetricCode, GoogleFitDataSources.getDefaultPageToken());
        }

        String jsonString = null;
        // a first authorization failure is reported as transient, a repeated one as an auth error
        String randomFail = accountKey + healthMetricCode + "RandomFail";
        try {
            jsonString = GoogleFitClient.readDataPoints(accessToken, syncStart, syncEnd, healthMetricCode, dataSourceId, this.network);
        } catch (GoogleAuthException ex){
            if (AppPreferences.getBoolean(randomFail, false)){
                AppPreferences.putBoolean(randomFail, false);
                GoogleFitHelper.logReauthentication(this.contextRef.get(), ex, userKey);
            } else {
                AppPreferences.putBoolean(randomFail, true);
                GoogleFitHelper.logInitialFailure(contextRef.get(), ex, userKey);
            }
            // A blank response makes the check below throw, so any auth failure ends this code's
            // fetch as a sync error.
            jsonString = "";
        }

        if (StringUtils.isNullOrWhiteSpace(jsonString)){
            throw new IllegalStateException("jsonString response is null");
        }

        // A successful read clears the failure flag, so the next auth failure is again treated as
        // the first.
        AppPreferences.putBoolean(randomFail, false);
        boolean isAggregate = HealthMetricMapper.hasAggregateMetric(healthMetricCode);
        GoogleFitValueType valueType = HealthMetricMapper.getGoogleFitValueType(healthMetricCode);
        boolean isDiastolic = healthMetricCode == 32007;
        boolean isBloodPressure = healthMetricCode == 32105;
        // Starts from the committed last-reading time, so the temporary value written at the end
        // is never older than it.
        long temporaryLastSync = getLastReadingTime(accountKey, healthMetricCode);
        JSONObject jsonObject = new JSONObject(jsonString);

        if (jsonObject.has("nextPageToken")){
            String pageToken = jsonObject.getString("nextPageToken");
            if (!StringUtils.isNullOrWhiteSpace(pageToken)) {
                pageTokens.put(healthMetricCode, pageToken);
            }
        }
        JSONArray pointArray = null;
        int numOfPoints = 0;

        // Points come from the "point" array if present, else from "insertedDataPoint"; a response
        // with neither throws and is logged as a sync error by the caller.
        if (jsonObject.has("point")){
            pointArray = jsonObject.getJSONArray("point");
            numOfPoints = pointArray.length();
        } else if (jsonObject.has("insertedDataPoint")){
            pointArray = jsonObject.getJSONArray("insertedDataPoint");
            numOfPoints = pointArray.length();
        } else {
            throw new IllegalStateException("expected Json keys not found");
        }

        long dayStart = Long.MAX_VALUE;
        long dayEnd = 0;
        // The last reading added to results; consecutive aggregate points on the same day are
        // summed into it instead of becoming new readings.
        NewFlowsheetReading queuedReading = null;
        for (int current = 0; current < numOfPoints; current++){
            JSONObject point = pointArray.getJSONObject(current);
            String endTimeNanos = point.getString("endTimeNanos");

            // ignore readings without a time
            if (endTimeNanos.length() <= 6){
                continue;
            }

            // Drops the last six digits to turn nanoseconds into milliseconds, so "1234567890"
            // becomes 1234 ms; strings of six or fewer characters were skipped above because
            // nothing would remain.
            long endTimeMillis = Long.parseLong(endTimeNanos.substring(0, endTimeNanos.length() - 6));

            // ignore readings outside the client's sync window
            if (endTimeMillis < syncStart.getTime()){
                continue;
            }

            temporaryLastSync = Math.max(temporaryLastSync, endTimeMillis);

            // With a data-source id, aggregate points only widen the day range. Their values are
            // re-read below by a second call with a blank id, which covers whole days and
            // processes the points one by one.
            if (isAggregate && !StringUtils.isNullOrWhiteSpace(dataSourceId)) {
                dayStart = Math.min(dayStart, endTimeMillis);
                dayEnd = Math.max(dayEnd, endTimeMillis);
                continue;
            }

            JSONArray valuesArray = point.getJSONArray("value");

            // ignore readings which don't have any actual values
            if (valuesArray.length() <= 0){
                continue;
            }

            JSONObject value = valuesArray.getJSONObject(0);

            String originDataSourceId = point.getString("originDataSourceId");
            int metricCode = healthMetricCode;

            // The unit is resolved from the code and the caller-supplied string, so it is the same
            // for every point of this call.
            String originalCodePrediction = (String) this.dataSourceIds.get(healthMetricCode);
            FlowsheetReadingUnit unit = HealthMetricMapper.resolveUnit(metricCode, originalCodePrediction, FlowsheetReadingExternalSource.GOOGLE_FIT);
            if (valueType == GoogleFitValueType.INTEGER_VALUE) {
                int intVal = value.getInt(GoogleFitValueType.INTEGER_VALUE.getValueTypeString());
                int convertedVal = (int) HealthMetricMapper.convertValue(metricCode, intVal, unit);
                NewFlowsheetReading reading = NewFlowsheetReading.create(convertedVal, FlowsheetReadingExternalSource.GOOGLE_FIT, metricCode, unit, endTimeMillis, isAggregate, originDataSourceId, this.isImported);
                // Only the immediately preceding kept reading is merged, so two same-day points
                // separated by another day's point stay separate.
                if ( isAggregate && queuedReading != null && isSameDay(queuedReading, reading)){
                    queuedReading.setValue(((Double)queuedReading.getValue()).doubleValue() + convertedVal);
                } else {
                    results.add(reading);
                    queuedReading = reading;
                }
            } else if (valueType == GoogleFitValueType.FLOAT_POINT_VALUE) {
                double doubleVal = value.getDouble(GoogleFitValueType.FLOAT_POINT_VALUE.getValueTypeString());
                double convertedVal = HealthMetricMapper.convertValue(metricCode, doubleVal, unit);
                NewFlowsheetReading reading = NewFlowsheetReading.create(convertedVal, FlowsheetReadingExternalSource.GOOGLE_FIT, metricCode, unit, endTimeMillis, isAggregate, originDataSourceId, this.isImported);
                reading.setUnit(unit);
                if ( isAggregate && queuedReading != null && isSameDay(queuedReading, reading)){
                    queuedReading.setValue(((Double)queuedReading.getValue()).doubleValue() + convertedVal);
                } else {
                    // Plain codes add one reading; 32007 and 32105 responses carry a second value
                    // at index 1, which is converted as 32008.
                    if (!isDiastolic && !isBloodPressure) {
                        results.add(reading);
                    } else {
                        double diastolic = HealthMetricMapper.convertValue(32008, valuesArray.getJSONObject(1).getDouble(GoogleFitValueType.FLOAT_POINT_VALUE.getValueTypeString()), unit);
                        if (isDiastolic) {
                            // For 32007, the reading and its 32008 partner are appended back to
                            // back, which is the pairing doInBackground relies on.
                            NewFlowsheetReading diastolicReading = NewFlowsheetReading.create(diastolic, FlowsheetReadingExternalSource.GOOGLE_FIT, 32008, unit, endTimeMillis, isAggregate, originDataSourceId, this.isImported);
                            results.add(reading);
                            results.add(diastolicReading);
                        } else {
                            String summary = TrackMyHealthUtils.formatBloodPressure(convertedVal, diastolic);
                            // For 32105, a single formatted summary is added instead of the
                            // numeric reading.
                            results.add(NewFlowsheetReading.create(summary, FlowsheetReadingExternalSource.GOOGLE_FIT, 32105, unit, reading.getDate(), originDataSourceId, this.isImported));
                        }
                    }
                    // Set even when the numeric reading itself was not added, so later same-day
                    // merging compares against it.
                    queuedReading = reading;
                }
            }
        }

        // dayEnd stays 0 when no aggregate point was collected, which also keeps the recursive
        // call, whose id is blank, from recursing again.
        if (isAggregate && dayEnd > 0) {
            // For example, points ending at 09:00 on day 2 and 18:00 on day 4 re-query from the
            // start of day 2 to the end of day 4.
            results.addAll(fetchReadings(DateUtil.getStartOfDay(new Date(dayStart)), DateUtil.getEndOfDay(new Date(dayEnd)), healthMetricCode, ""));
        }

        // Stored only as temporary; commitLastReading later folds it into the committed time.
        setTemporaryLastReadingTime(accountKey, healthMetricCode, temporaryLastSync);

        return results;
    }

    private boolean isSameDay(NewFlowsheetReading reading1, NewFlowsheetReading reading2){
        return DateUtil.isSameDay(reading1.getDate(), reading2.getDate());
    }

    /**
     * Returns a cached token if it has not expired, otherwise requests a new one with the refresh
     * token and caches it. Returns null when that request fails and may return a blank token;
     * fetchReadings rejects both.
     */
    private String getAccessToken() throws IOException {

        String accessToken = "";
        // stored as "<token>&&&<expiration millis>"
        String keyValue = ThisDevice.getAccessToken(accountKey);

        if (!StringUtils.isNullOrWhiteSpace(keyValue)){
            String[] values = keyValue.split("&&&");

            // For example, "abc&&&5000" yields "abc" while the clock reads 5000 ms or less, and
            // nothing after that. A value without exactly one separator, or with a non-numeric
            // expiry, is ignored and a fresh token is requested.
            if (values.length == 2){
                try {
                    Calendar calendar = Calendar.getInstance();
                    long currentTime = calendar.getTimeInMillis();
                    long expiration = Long.parseLong(values[1]);
                    if (currentTime <= expiration){
                        accessToken = values[0];
                    }
                } catch (NumberFormatException ex){
                    Log.e("MyChartError", ex.toString());
                }
            }
        }

        if (StringUtils.isNullOrWhiteSpace(accessToken)) {
            GoogleFitAccessToken gfAccessToken;
            try {
                gfAccessToken = GoogleFitClient.requestAccessToken(this.accountName, this.clientId, this.refreshToken, this.network);
            } catch (GoogleAuthException | JSONException ex) {
                GoogleFitHelper.logReauthentication(contextRef.get(), ex, userKey);
                return null;
            }
            accessToken = gfAccessToken.getToken();
            long expirationTime = gfAccessToken.getExpirationTime();
            // Only a non-blank token with a positive expiry is cached; otherwise the problem is
            // logged, but the token is still returned.
            if (!StringUtils.isNullOrWhiteSpace(accessToken) && expirationTime > 0) {
                String keyString = accountKey;
                try {
                    GoogleFitHelper.saveAccessToken(keyString, accessToken, expirationTime);
                } catch (Exception exception) {
                    GoogleFitHelper.showWriteFailureToast(contextRef.get());
                }
            }
            else {
                GoogleFitHelper.logReauthentication(contextRef.get(), new IllegalStateException("Received blank access token"), userKey);
            }
        }

        return accessToken;
    }

    /**
     * Key for the last-sync time; getLastSyncTime and setLastSyncTime pass the account key into
     * it.
     */
    private static String lastSyncKey(String userKey){
        return "Last Sync" + userKey;
    }

    /**
     * Committed time of the newest reading for an account and code, or 0 when never stored.
     */
    public static long getLastReadingTime(String accountKey, int code){
        return AppPreferences.getLong(lastReadingKey(accountKey, code), 0);
    }

    public static void setLastReadingTime(String accountKey, int code, long value){
        AppPreferences.putLong(lastReadingKey(accountKey, code), value);
    }
    private static String lastReadingKey(String accountKey, int code){ return "Last Reading" + accountKey + code; }

    /**
     * Value written by fetchReadings during the latest run for this code, or 0 when absent.
     */
    public static long getTemporaryLastReadingTime(String accountKey, int code){
        return AppPreferences.getLong(temporaryLastReadingKey(accountKey, code), 0);
    }

    public static void setTemporaryLastReadingTime(String accountKey, int code, long value){
        AppPreferences.putLong(temporaryLastReadingKey(accountKey, code), value);
    }

    private static String temporaryLastReadingKey(String accountKey, int code){ return "Temporary Last Reading" + accountKey + code; }

    /**
     * Removes only the temporary value; the committed time is kept.
     */
    public static void clearTemporaryLastReading(String accountKey, int code){
        AppPreferences.remove(temporaryLastReadingKey(accountKey, code));
    }

    /**
     * Keeps the larger of the committed and temporary times, so with committed 500 and temporary
     * 300 the committed time stays 500 and never moves backward.
     */
    public static void commitLastReading(String accountKey, int code){
        setLastReadingTime(accountKey, code, Math.max(getLastReadingTime(accountKey, code), getTemporaryLastReadingTime(accountKey, code)));
    }

    public static long getLastSyncTime(String accountKey){
        return AppPreferences.getLong(lastSyncKey(accountKey), 0);
    }

    public static void setLastSyncTime(String accountKey, long value){
        AppPreferences.putLong(lastSyncKey(accountKey), value);
    }
}
