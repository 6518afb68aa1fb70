/*
 * Shows text the caller passes in, such as a prepared HTML page, on the base web view screen. The
 * text and its type are read in onCreate and loaded once the view is built.
 */
package edu.alrizo.alrizo.fragment.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.fragment.base.web.BaseWebViewFragment;

/**
 * Shows content the caller holds (DATA_STRING, of type DATA_MIME_TYPE) rather than a page it
 * fetches.
 */
public class WebViewDataFragment extends BaseWebViewFragment {

    public String dataString;
    /**
     * Used when the arguments carry no DATA_MIME_TYPE.
     */
    public String dataMimeType = "text/html";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            dataString = arguments.getString("DATA_STRING", dataString);
            dataMimeType = arguments.getString("DATA_MIME_TYPE", dataMimeType);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(title != null ? title : "");
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = view.findViewById(R.id.fragment_web_view_web_view);
        // Settings are applied before loading, so the first content already runs with JavaScript
        // and the chosen zoom and viewport.
        configureWebView();
        if (dataString != null) {
            // The text is read as UTF-8 with no base address or history address given. Without
            // DATA_STRING nothing is loaded and the web view stays blank.
            webView.loadDataWithBaseURL(null, dataString, dataMimeType, "UTF-8", null);
        }
        return view;
    }
}
