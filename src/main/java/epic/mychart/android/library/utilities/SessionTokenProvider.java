package epic.mychart.android.library.utilities;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

import epic.mychart.android.library.general.ProxyUser;

/**
 * The token of the signed-in session that the services take (the MyChart ticket of its user).
 */
public final class SessionTokenProvider {

    private SessionTokenProvider() {
    }

    /**
     * @return The session's ticket token, or null when no one is signed in.
     */
    @Nullable
    public static String getToken() {
        ProxyUser user = SessionUtil.getCurrentSession();
        return user == null ? null : user.getToken(TokenType.MyChartLegacyTicket);
    }
}
