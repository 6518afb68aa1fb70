/*
 * Shows a full-screen WebView with JavaScript turned on that loads the provider request page for
 * the device's default locale; the locale code from ResourceHelper forms one segment of the page
 * path.
 */
package epic.mychart.android.library.prelogin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import epic.mychart.android.library.utilities.ResourceHelper;

import java.util.Locale;

@SuppressLint("SetJavaScriptEnabled")
public class TellUsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState){
	 	super.onCreate(savedInstanceState);
	 	WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.loadUrl("https://provider-portal.example/mychart/web/" + ResourceHelper.getLocaleCode(Locale.getDefault()) + "/ProviderRequest");
        
        setContentView(webView);
	}
}
