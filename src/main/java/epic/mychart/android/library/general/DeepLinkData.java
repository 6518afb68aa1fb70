package epic.mychart.android.library.general;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import epic.mychart.android.library.utilities.TextUtil;

/**
 * The parameters a deep link carries, read from its URL (names compare without case).
 */
public class DeepLinkData {

    private final Map<String, String> parameters;

    public DeepLinkData(@Nullable String deepLinkUrl) {
        parameters = TextUtil.isEmpty(deepLinkUrl) ? new HashMap<>() : new WebPortalDeepLink(deepLinkUrl).buildNormalizedParams();
    }

    /**
     * The parameters that choose the page the link lands on, such as mode and redirecturi; empty
     * for a link without them.
     */
    public Map<String, String> getLandingPageTab() {
        return parameters;
    }
}
