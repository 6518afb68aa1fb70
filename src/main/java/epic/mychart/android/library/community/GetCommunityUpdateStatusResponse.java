/*
 * A Gson wrapper that reads the CommunityUpdateStatuses JSON array into CommunityUpdateStatus
 * objects.
 */
package epic.mychart.android.library.community;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetCommunityUpdateStatusResponse implements Serializable {
    @SerializedName("CommunityUpdateStatuses")
    private List<CommunityUpdateStatus> _communityUpdateStatuses;
    /**
     * Returns a raw List, so callers must cast the elements. The result is null when the key was
     * absent.
     */
    public List getCommunityUpdateStatuses() {
        return _communityUpdateStatuses;
    }
}
