/*
 * Shows the letters feature in a JavaScript web view. Reading the intent extras loads the
 * "Letters" page, and the web view's own history drives back navigation. Each finished page URL is
 * stored and parsed to tell a letters list from a letter detail page, and reaching the list
 * refreshes the active patient's alerts.
 */
package epic.mychart.android.library.letters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.brivitra.patientengagement.authentication.login.models.MyChartPatient;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.models.AbstractAlert;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.List;

/**
 * Web View for Letters
 */
public class WebLettersActivity extends JavaScriptWebViewActivity {
    /**
     * URL of the most recently finished page; onPageFinished2 sets it, and both URL checks parse
     * it.
     */
    private String currentUrl = "";

    @Override
    public void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);
        title = BaseFeatureType.LETTERS.getName(this);
        loadingContainer = findViewById(R.id.Loading_Container);
        buttonType = 1;
        loadUrl("Letters", (List) null, true);
    }

    public static Intent createIntent(Context context, AbstractAlert alert) {
        // Returns null rather than an intent when the alert's patient holds none of the letters
        // security points, so callers must handle null.
        if (!MyChartPerson.hasAtLeastOneOf(BaseFeatureType.LETTERS.getSecurityPointStrings(), (MyChartPatient) alert.getPatient())) {
            return null;
        }
        return new Intent(context, WebLettersActivity.class);
    }

    /**
     * True only for an inside.asp page whose mode is letters, ignoring case, with a non-empty id,
     * such as inside.asp?mode=Letters&id=5.
     */
    private boolean isLettersListUrl() {
        Uri currentUri = Uri.parse(currentUrl);
        String lastPath = currentUri.getLastPathSegment();

        String mode = currentUri.getQueryParameter("mode");
        String id = currentUri.getQueryParameter("id");
        return "inside.asp".equalsIgnoreCase(lastPath) &&
                "letters".equalsIgnoreCase(mode) &&
                !TextUtil.isEmpty(id);
    }

    /**
     * Same test as isLettersListUrl except that the id must be missing or empty, as in
     * inside.asp?mode=letters.
     */
    private boolean isLetterDetailUrl() {
        Uri currentUri = Uri.parse(currentUrl);
        String lastPath = currentUri.getLastPathSegment();

        String mode = currentUri.getQueryParameter("mode");
        String id = currentUri.getQueryParameter("id");
        return "inside.asp".equalsIgnoreCase(lastPath) &&
                "letters".equalsIgnoreCase(mode) &&
                TextUtil.isEmpty(id);
    }

    @Override
    public void initialize() {
        setTitle(title);
    }

    @Override
    public void findContinueLaterButton() {
        // The navigation menu is enabled only while the web view has history to go back to.
        navigationEnabled = webView.canGoBack();
        invalidateMenu();
    }

    @Override
    public boolean shouldInterceptBackPress() {
        // Back presses step through the web history first, and reach the parent only once that
        // history is empty.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.shouldInterceptBackPress();
    }

    @Override
    public void onPageFinished2(WebView view, String url) {
        // Stored before the check because isLettersListUrl reads the field, not the parameter.
        currentUrl = url;
        if (isLettersListUrl()) {
            AlertManager.getInstance().refreshPatient(this, ProxyUser.getActivePatient());
        }
        super.onPageFinished2(view, url);
    }

    @Override
    public boolean isValidPage(String url) {
        // The checks use the last finished page in currentUrl, not the url argument; any other URL
        // is accepted without the parent's check.
        if ((isLetterDetailUrl() || isLettersListUrl())) {
            return super.isValidPage(url);
        }
        return true;
    }
}
