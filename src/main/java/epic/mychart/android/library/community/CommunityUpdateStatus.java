/*
 * A Gson-mapped result of a community update for one organization, filled from the JSON keys named
 * in the annotations and read through getters only. It is Serializable so it can be put into
 * intents or bundles.
 */
package epic.mychart.android.library.community;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommunityUpdateStatus implements Serializable {
    @SerializedName("DxoId")
    private String _dxoId;
    @SerializedName("OrganizationName")
    private String _orgName;
    /**
     * Stored as an int, not a boolean; this class does not interpret its values. It stays 0 when
     * the key is absent.
     */
    @SerializedName("Success")
    private int _success;
    @SerializedName("FocusWPR")
    private String _focusWPR;
    @SerializedName("LoginName")
    private String _loginName;

    public String getDxoId() {
        return _dxoId;
    }

    public String getFocusWpr() {
        return _focusWPR;
    }

    public String getLoginName() {
        return _loginName;
    }

    public String getOrgName() {
        return _orgName;
    }

    public int getSuccess() {
        return _success;
    }
}
