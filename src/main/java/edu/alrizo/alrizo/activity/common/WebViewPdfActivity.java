/*
 * Shows a PDF by hosting a WebViewPdfFragment inside the base web-view activity. On a fresh launch
 * the PDF URL and file name come from the launching intent's extras; on recreation they come from
 * the saved state that onSaveInstanceState wrote under the same keys. The fragment is first looked
 * up by the "fragment_web_view" tag, so a recreated activity reuses the fragment the fragment
 * manager restored instead of adding a second one. Only when none exists is a new fragment built
 * and given an argument bundle with the PDF data, the title and the toolbar button flags from the
 * base activity.
 */
package edu.alrizo.alrizo.activity.common;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import edu.alrizo.alrizo.activity.base.web.BaseWebViewActivity;
import edu.alrizo.alrizo.fragment.common.WebViewPdfFragment;

/**
 * @description A class of type {@link BaseWebViewActivity} used to display a PDF.
 */
public class WebViewPdfActivity extends BaseWebViewActivity {

    public String pdfUrl;
    public String pdfFileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        // The cast assumes that any fragment stored under this tag is a WebViewPdfFragment; on a
        // first launch the lookup returns null.
        fragment = (WebViewPdfFragment) fm.findFragmentByTag("fragment_web_view");
        if (savedInstanceState != null) {
            // pdfUrl falls back to its own current value, which is still null here unless it was
            // set earlier, while the file name falls back to an empty string.
            pdfUrl = savedInstanceState.getString("PDF", pdfUrl);
            pdfFileName = savedInstanceState.getString("PDF_FILE_NAME", "");
        } else {
            // On Create, we are loading the PDF from our intent.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                pdfUrl = extras.getString("PDF", pdfUrl);
                pdfFileName = extras.getString("PDF_FILE_NAME", "");
            }
        }

        // Add the fragment
        if (fragment == null) {
            fragment = new WebViewPdfFragment();

            Bundle extras = new Bundle();
            extras.putString("PDF", pdfUrl);
            extras.putString("PDF_FILE_NAME", pdfFileName);
            // title and the show*Button flags are inherited from BaseWebViewActivity and are read
            // after super.onCreate has run.
            extras.putString("TITLE", title);
            extras.putBoolean("SHOW_FORWARD_BUTTON", showForwardButton);
            extras.putBoolean("SHOW_BACK_BUTTON", showBackButton);
            extras.putBoolean("SHOW_REFRESH_BUTTON", showRefreshButton);
            extras.putBoolean("SHOW_SHARE_BUTTON", showShareButton);
            loadFragment(fragment, "fragment_web_view",
                         extras);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
       outState.putString("PDF", pdfUrl);
        outState.putString("PDF_FILE_NAME", pdfFileName);
    }
}
