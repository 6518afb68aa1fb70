/*
 * Displays a PDF by loading a viewer page bundled in the app assets into a WebView and passing the
 * PDF location to it through Pdf.addFileNameParameter. onCreate reads the PDF URL and file name
 * from the arguments the hosting activity supplies. onCreateView then inflates the layout,
 * installs the toolbar as the activity's action bar with an up arrow, and calls loadPdfViewer, so
 * the arguments must already be read when the view is built. Sharing goes through the base
 * fragment's sharePdf, both from formatForSharing and from the share menu item.
 */
package edu.alrizo.alrizo.fragment.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.fragment.base.web.BaseWebViewFragment;
import edu.alrizo.alrizo.utility.Pdf;

/**
 * @description A class of type {@link BaseWebViewFragment} to display a PDF.
 */
public class WebViewPdfFragment extends BaseWebViewFragment {

    public String pdfUrl;
    public String pdfFileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getArguments();
        if (extras != null) {
            pdfUrl = extras.getString("PDF", pdfUrl);
            pdfFileName = extras.getString("PDF_FILE_NAME", pdfFileName);
        }
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view_pdf,
                                     container, false);

        webView = view.findViewById(R.id.fragment_web_view_pdf_web_view);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(title != null ? title : "");
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadPdfViewer();

        return view;
    }

    @Override
    public void formatForSharing() {
        sharePdf(pdfUrl);
    }

    public final void loadPdfViewer() {
        // The order matters: Pdf.getWebView configures the view first, addFileNameParameter then
        // attaches the PDF location, and only then is the asset viewer page loaded. Each helper's
        // return value replaces the webView field.
        webView = Pdf.getWebView(webView);
        String targetUrl = pdfUrl;
        webView = Pdf.addFileNameParameter(webView, targetUrl);
        String pdfjsViewer = "file:///android_asset/pdfviewer/web/viewer.html";
        webView.loadUrl(pdfjsViewer);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_share:
                sharePdf(pdfFileName);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
