package epic.mychart.android.library.utilities;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.models.SessionTicket;
import com.brivitra.patientengagement.core.session.IPEPatient;

import java.util.HashMap;
import java.util.Map;

import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.general.ProxyUser;

/**
 * The signed-in session: its user (as AppConfig.getCurrentSession), the user's patients and
 * ticket, and the flowsheet rows that Track My Health caches for the session, by episode.
 */
public final class SessionUtil {

    /**
     * Flowsheet rows by episode id, each map keyed by row id.
     */
    private static final Map<String, Map<String, Object>> flowsheetRows = new HashMap<>();

    private SessionUtil() {
    }

    @Nullable
    public static ProxyUser getCurrentSession() {
        return ProxyUser.getCurrentUserOrNull();
    }

    @Nullable
    public static ProxyUser getSession() {
        return getCurrentSession();
    }

    /**
     * The patient at the index of the user's patient list; null without a user or such a patient.
     */
    @Nullable
    public static IPEPatient getPatientAtIndex(int index) {
        ProxyUser user = getCurrentSession();
        return user == null ? null : user.getPatientAt(index);
    }

    @Nullable
    public static SessionTicket getSessionTicket() {
        ProxyUser user = getCurrentSession();
        return user == null ? null : user.getTicket();
    }

    /**
     * Whether the person is someone other than the signed-in user, whose record the user sees as
     * a proxy.
     */
    public static boolean isProxyPerson(@Nullable IWPPerson person) {
        ProxyUser user = getCurrentSession();
        return user != null && person != null && !TextUtil.equalsIgnoreCase(user.getAccountId(), person.getAccountId());
    }

    /**
     * The cached rows of the episode's flowsheet, keyed by row id (an empty map the callers fill).
     */
    public static Map<String, Object> getFlowsheetRows(String episodeId) {
        synchronized (flowsheetRows) {
            Map<String, Object> rows = flowsheetRows.get(episodeId);
            if (rows == null) {
                rows = new HashMap<>();
                flowsheetRows.put(episodeId, rows);
            }
            return rows;
        }
    }

    /**
     * Drops what the session cached.
     */
    public static void clearSession() {
        synchronized (flowsheetRows) {
            flowsheetRows.clear();
        }
    }
}
