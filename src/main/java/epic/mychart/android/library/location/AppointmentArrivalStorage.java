/*
 * Stores appointments monitored for arrival, and their event trackers, in two private
 * SharedPreferences files. Each appointment is stored as the string from getEncryptedJson under
 * the key from getEncryptedOrgId, so there is one entry per org key and saving again replaces it.
 * Each tracker is stored exactly as passed, under the scrambleAES form of its csn, and is read
 * back by descrambling it and parsing it with Gson. getAllAppointments and takeAllAppointments
 * both go through collectAppointments, and takeAllAppointments also deletes every entry it visits.
 * Each method first switches to the application context, so a caller may pass any Context.
 */
package epic.mychart.android.library.location;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.EncryptionUtil;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.location.models.AppointmentArrivalEventTracker;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores and retrieves the appointments monitored for arrival and their
 * arrival event trackers. Stored under the SharedPreferences architecture.
 */

public class AppointmentArrivalStorage {

    /**
     * Appointments live in this file and trackers in the file named below, so takeAllAppointments
     * removes appointments but never trackers.
     */
    private final String storePrefsName = "epic.mychart.android.library.location.AppointmentArrivalStore";
    private final String trackerPrefsName = "epic.mychart.android.library.location.AppointmentArrivalTracker";

    /**
     * Created eagerly when the class loads; the only fields are the two constant file names, so
     * the shared instance carries no per-call state.
     */
    private static final AppointmentArrivalStorage instance = new AppointmentArrivalStorage();

    /**
     * Gets the singleton instance of this AppointmentArrivalStorage
     *
     * @return The singleton instance of this AppointmentArrivalStorage
     */
    public static AppointmentArrivalStorage getInstance() {
        return instance;
    }

    public void saveAppointment(@NonNull Context appContext, @NonNull MonitoredForArrivalAppointment appointment) {
        Context context = appContext.getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences(storePrefsName, Context.MODE_PRIVATE);
        String orgId = appointment.getEncryptedOrgId();
        SharedPreferences.Editor editor = sharedPref.edit();
        if (sharedPref.contains(orgId)) {
            editor.remove(orgId);
        }
        // apply writes to disk asynchronously, but the in-memory SharedPreferences reflects the
        // new value at once, so a read in the same process sees it.
        editor.putString(orgId, appointment.getEncryptedJson());
        editor.apply();
    }

    public void saveTracker(@NonNull Context appContext, @NonNull String csn, @NonNull String eventTracker) {
        // A blank csn is ignored, so no tracker is ever stored under the scrambled form of
        // whitespace.
        if (StringUtils.isNullOrWhiteSpace(csn)) {
                return;
        }
        Context context = appContext.getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences(trackerPrefsName, Context.MODE_PRIVATE);
        // getTracker derives its key the same way, so a lookup only finds this entry if
        // scrambleAES gives the same output for the same csn each time.
        String key = EncryptionUtil.scrambleAES(csn);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (sharedPref.contains(key)) {
            editor.remove(key);
        }
        // For getTracker to read this value back, the string passed in must be one that
        // descrambleAES turns into tracker JSON.
        editor.putString(key, eventTracker);
        editor.apply();
    }

    public @NonNull List takeAllAppointments(@NonNull Context appContext) {
        // Reads and deletes in one pass, so a second call returns an empty list until appointments
        // are saved again.
        return collectAppointments(appContext, true);
    }

    public @Nullable AppointmentArrivalEventTracker getTracker(@NonNull Context appContext, @NonNull String csn) {
        // Only a blank csn yields null; every other path returns a tracker object.
        if (StringUtils.isNullOrWhiteSpace(csn)) {
            return null;
        }
        Context context = appContext.getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences(trackerPrefsName, Context.MODE_PRIVATE);
        String key = EncryptionUtil.scrambleAES(csn);
        if (sharedPref.contains(key)) {
            String encryptedData = sharedPref.getString(key, "");
            try {
                String decryptedData = EncryptionUtil.descrambleAES(encryptedData);
                return GsonUtil.getGson().fromJson(decryptedData, AppointmentArrivalEventTracker.class);
            } catch (Exception e) {
                // Any failure while descrambling or parsing falls back to a fresh default tracker
                // instead of propagating.
                return new AppointmentArrivalEventTracker();
            }
        }
        // A csn with no stored tracker gets the same fresh default, so the result alone cannot
        // tell a missing tracker from an unreadable one.
        return new AppointmentArrivalEventTracker();
    }

    public void removeAppointment(@NonNull Context appContext, @NonNull MonitoredForArrivalAppointment appointment) {
        Context context = appContext.getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences(storePrefsName, Context.MODE_PRIVATE);
        String orgId = appointment.getEncryptedOrgId();
        SharedPreferences.Editor editor = sharedPref.edit();
        if (sharedPref.contains(orgId)) {
            editor.remove(orgId);
        }
        editor.apply();
    }
  
    public @Nullable MonitoredForArrivalAppointment getAppointment(@NonNull Context appContext, @NonNull String key, boolean containsOrgId) {
        Context context = appContext.getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences(storePrefsName, Context.MODE_PRIVATE);
        // If containsOrgId is true, key is already in stored-key form and is used as is; if false,
        // it is scrambled first, so a raw value v is looked up as scrambleAES(v).
        String decryptKey = containsOrgId ? key : EncryptionUtil.scrambleAES(key);
        if (sharedPref.contains(decryptKey)) {
            String encryptedData = sharedPref.getString(decryptKey, null);
            // An entry stored as empty text yields null, just like a missing key.
            if (!TextUtil.isEmpty(encryptedData)) {
                return new MonitoredForArrivalAppointment(encryptedData);
            }
        }
        return null;
    }

    /**
     * Gets all appointments stored as a list of MonitoredForArrivalAppointment.
     *
     * @return A list of all appointments stored
     */
    public @NonNull
    List getAllAppointments(@NonNull Context appContext) {
        return collectAppointments(appContext, false);
    }

    private @NonNull List collectAppointments(@NonNull Context appContext, boolean deleteAfter) {
        Context context = appContext.getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences(storePrefsName, Context.MODE_PRIVATE);

        // getAll returns every entry in the appointment file, and each one is then read as a
        // string with getString.
        Map<String, ?> prefsMap = sharedPref.getAll();
        Set<String> prefsKeySet = prefsMap.keySet();
        List appointments = new ArrayList<>();

        SharedPreferences.Editor editor = sharedPref.edit();
        for (String key : prefsKeySet) {
            if (sharedPref.contains(key)) {
                String encryptedData = sharedPref.getString(key, null);
                // Empty entries are left out of the result, but when deleteAfter is true they are
                // still removed below.
                if (!TextUtil.isEmpty(encryptedData)) {
                    appointments.add(new MonitoredForArrivalAppointment(encryptedData));
                }
                if (deleteAfter) {
                    editor.remove(key);
                    // Each removal is applied as its entry is read, rather than once after the
                    // loop.
                    editor.apply();
                }
            }
        }
        return appointments;
    }
}
