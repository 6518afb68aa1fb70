package epic.mychart.android.library.documentcenter;

import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.HashMap;
import java.util.List;

public class WebDocumentCenterActivity extends JavaScriptWebViewActivity {
    //region Base Implementation
    @Override
    public boolean openPdfIfNeeded(Uri uri) {
        String dcsId = uri.getQueryParameter("dcsid");
        String docExt = uri.getQueryParameter("docExt");
        // Without dcsid the URI is not treated as a document link, and false leaves it to the
        // caller.
        if (dcsId == null) {
            return false;
        }

        HashMap<String, String> queryParamMap = new HashMap<>();
        //This is the name the Query Param is when we put the params into the deeplink
        queryParamMap.put("dcsId", dcsId);
        if (!TextUtil.isEmpty(docExt)) {
            queryParamMap.put("dcsExt", docExt);
        }
        WebServer server = WebServer.currentServer;

        // This test cannot throw on null: equalsIgnoreCase(null) is false, and server is checked
        // before the license call. For example, docExt "TIF" on a licensed server picks
        // TIFF_ATTACHMENT, while "pdf" or null picks OPEN_ATTACHMENT.
        boolean useTiffEndpoint = ("tiff".equalsIgnoreCase(docExt) || "tif".equalsIgnoreCase(docExt)) && server != null && server.getHasAcordexLicense();

        DeepLinkFeatureIdentifier deeplinkTarget = useTiffEndpoint ? DeepLinkFeatureIdentifier.TIFF_ATTACHMENT : DeepLinkFeatureIdentifier.OPEN_ATTACHMENT;

        String deepLinkUrl = DeepLinkManager.buildDeepLinkUrl("epichttp://", deeplinkTarget, queryParamMap);
        DeepLinkManager.executeUrl(this, deepLinkUrl);

        return true;
    }

    @Override
    public boolean usesDownloadListener() {
        return false;
    }

    @Override
    public void initialize() {
        setTitle(title);
    }

    @Override
    public void readIntentExtras(Intent intent) {
        // Base handling runs first, so the assignments below take precedence over any value it
        // set.
        super.readIntentExtras(intent);
        buttonType = 1;
        title = BaseFeatureType.DOCUMENT_CENTER.getName(this);

        loadingContainer = findViewById(R.id.Loading_Container);
        // load the specific URL
        loadUrl("documentcenter", (List) null, true);

    }
    //endregion
}
