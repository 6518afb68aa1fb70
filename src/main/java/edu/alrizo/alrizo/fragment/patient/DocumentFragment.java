/*
 * Shows one patient document. The header text comes from the Document passed in the arguments, and
 * loadData fetches the body through a DataHelper request whose result arrives in onRequestSuccess
 * or onRequestFailure. While loading, after a failure, or when there is no content, the
 * RecyclerView shows a single loading or empty cell through DocumentAdapter and the WebView is
 * hidden; when content arrives the two views swap. HTML is rendered straight into the WebView by
 * loadDocumentContent, while a PDF starts formatForViewing, a second print-format request handled
 * by the inherited viewing listener. The isDataLoaded and isDataFound flags, the document and the
 * content type are shared by these callbacks and saved across recreation, so a restored fragment
 * can redraw without running loadData again.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.alrizo.patient.R;

import edu.alrizo.library.datahelper.DataHelper;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.library.utility.DateTime;
import edu.alrizo.alrizo.RequestCode;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.adapter.recycler.patient.DocumentAdapter;
import edu.alrizo.alrizo.control.MayoWebViewClient;
import edu.alrizo.alrizo.extension.TopLevelExtensionsKt;
import edu.alrizo.alrizo.fragment.base.authentication.BaseAuthenticatedPatientFragment;
import edu.alrizo.alrizo.model.AnalyticsKeyValueIntString;
import edu.alrizo.alrizo.model.cell.patient.DocumentCell;
import edu.alrizo.alrizo.model.patient.Document;
import edu.alrizo.alrizo.model.request.patient.DocumentRequest;
import edu.alrizo.alrizo.model.response.patient.ContentResponse;
import edu.alrizo.alrizo.model.response.patient.FormatForSharingResponse;
import edu.alrizo.alrizo.view.RecyclerViewDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class DocumentFragment extends BaseAuthenticatedPatientFragment<ContentResponse> {
    /**
     * Set in onCreateView; stays GONE until a request succeeds with content, then shows the HTML
     * or PDF.
     */
    public WebView webView;
    /**
     * Backing list for the adapter; the loading, empty and failure states each replace it with a
     * fresh list holding exactly one LOADING or EMPTY cell.
     */
    public List<DocumentCell> cells = new ArrayList<>();
    /**
     * Read from the DOCUMENT argument in onCreate and again from saved state; loadData,
     * onCreateView and both format requests dereference it, so it must be present before any of
     * them run.
     */
    public Document document;
    /**
     * From the DATA_TYPE argument; chooses the analytics page name, is sent with the detail
     * request, and hides the share item when it equals CCD.
     */
    public String dataType;

    /**
     * MIME type of the last successful response, saved so onActivityCreated knows whether to
     * re-render HTML or request the PDF again.
     */
    public String contentType;
    public String documentUrl;

    @Override
    public String getAnalyticsScreenName() {
        return getTrackingString(R.string.screen_name_patient_notes_document);
    }

    @Override
    public String getAnalyticsPage() {
        // The value is lowercased before matching, so a DATA_TYPE of Radiology gives radiology
        // detail; null or any other value, such as CCD, returns an empty string.
        if(dataType != null) {
            switch (dataType.toLowerCase()) {
                case "pathology":
                    return "pathology detail";
                case "documents":
                    return "document detail";
                case "radiology":
                    return "radiology detail";
            }
        }

        return "";
    }

    private void retryLoad(View view) {
        // The flag must be cleared because loadData does nothing while isDataLoaded is true.
        isDataLoaded = false;
        loadData();
    }

    private void setupErrorInformation() {
        // Empty-cell setup for a failed request; unlike the no-data case it passes no subtitle
        // strings but adds a retry button that reruns the request through retryLoad.
        adapter.setEmptyCellProperties(getStringResource(R.string.fragment_patient_document_error_retrieving_title_text),
                null, null, R.drawable.alrizo_universal_patient_icon_documents, getStringResource(R.string.retry),
                view -> retryLoad(view));
    }

    private void setupNoDataInformation() {
        // Empty-cell setup for a successful response with no content; the two trailing nulls leave
        // out the button, so the user cannot retry from this state.
        adapter.setEmptyCellProperties(getStringResource(R.string.fragment_patient_document_no_data_found_title_text),
                getStringResource(R.string.fragment_patient_document_no_data_found_subtitle_label),
                getStringResource(R.string.fragment_patient_document_no_data_found_subtitle_message),
                R.drawable.alrizo_universal_patient_icon_documents, null, null);
    }

    @Override
    public void loadData() {
        // Runs only when nothing has been loaded yet and both identity and patient exist;
        // otherwise the call is skipped silently, for example after any completed request until
        // retryLoad clears the flag.
        if(!isDataLoaded && getCurrentIdentity() != null && getCurrentPatient() != null) {
            // The detail request carries the document key, the data type, and the session and
            // patient ids, and targets the DOCUMENT_DETAIL URL; this fragment is the listener, so
            // the result arrives in onRequestSuccess or onRequestFailure.
            request = new DocumentRequest("MyAlriZo",  document.getDocumentKey(), dataType, getCurrentIdentity().getSessionId(), getCurrentPatient().getId(), Urls.McAppUrl.Companion.get(Urls.McAppUrl.DOCUMENT_DETAIL), "lazy");
            dataHelper = new DataHelper<>(getActivity(), ContentResponse.class, (DocumentRequest) request, this, getUserName(), getPassword(), getAzureAccessToken(), getDeviceId());

            // Both flags are reset before the adapter receives them, so it draws the loading cell
            // instead of the previous result.
            isDataFound = false;
            isDataLoaded = false;

            // The list holds the loading indicator until the response arrives, so the WebView
            // stays hidden meanwhile.
            recyclerView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);

            cells = new ArrayList<>();
            cells.add(new DocumentCell(CellType.LOADING));
            adapter.setDataFound(isDataFound);
            adapter.setDataLoaded(isDataLoaded);
            adapter.setItems(cells);
            adapter.notifyDataSetChanged();

            // The request is sent only after the loading state is on screen, so whichever callback
            // arrives replaces that state.
            dataHelper.attemptRequest();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the PDF viewer closes the hosting activity instead of coming back to this
        // screen; every other request code is passed to the base class.
        if(requestCode == RequestCode.VIEW_PDF) {
            // need to get out of current screen
            if(getActivity() != null) {
                getActivity().finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only non-null values are stored; together with the WebView state in the same bundle they
        // let onActivityCreated redraw after recreation.
        if(document != null) {
            outState.putParcelable("DOCUMENT", document);
        }
        if(contentType != null) {
            outState.putString("DOCUMENT_CONTENT_TYPE", contentType);
        }
        if(webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On recreation the document and content type come back from the bundle, and the WebView
        // restores its own state; the scroll offset falls back to 0 when the bundle has no
        // SCROLL_Y entry.
        if(savedInstanceState != null) {
            document = savedInstanceState.getParcelable("DOCUMENT");
            contentType = savedInstanceState.getString("DOCUMENT_CONTENT_TYPE", null);

            if(webView != null) {
                webView.restoreState(savedInstanceState);
                webView.scrollTo(0, savedInstanceState.getInt("SCROLL_Y", 0));
            }

            if(document != null && contentType != null) {
                // Redraw happens only when isDataLoaded is set. HTML goes through
                // loadDocumentContent with null content, which only reapplies the settings and
                // leaves the restored page as it is; a PDF is requested again through
                // formatForViewing.
                if(isDataLoaded) {
                    if(contentType.equalsIgnoreCase("TEXT/HTML")) {
                        loadDocumentContent(webView, document, null);
                    } else if(contentType.equalsIgnoreCase("APPLICATION/PDF")) {
                        formatForViewing();
                    }

                    recyclerView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onRequestSuccess(ContentResponse response) {
        super.onRequestSuccess(response);
        // A null response or null byte content is handed to onRequestFailure, which sets up the
        // error UI itself, so this method stops here.
        if(response == null || response.getContentBytes() == null || response.getContentBytes() == null) {
            onRequestFailure(response);
            return;
        }

        isDataLoaded = true;
        // Content counts as found when either the raw bytes or the text is non-empty; for example,
        // a response with zero bytes but HTML text still shows the WebView.
        isDataFound = response.getContentBytes().length > 0 || !response.getContent().isEmpty();
        // The MIME type picks the renderer below and is saved for restore; both comparisons ignore
        // case, so text/html matches TEXT/HTML.
        contentType = response.getMimeType();

        adapter.setDataLoaded(isDataLoaded);
        adapter.setDataFound(isDataFound);

        cells = new ArrayList<>();

        if(isDataFound) {
            if(contentType.equalsIgnoreCase("TEXT/HTML")) {
                // HTML text from the response goes straight into the WebView, with settings chosen
                // from the document key.
                loadDocumentContent(webView, document, response.getContent());
            } else if(contentType.equalsIgnoreCase("APPLICATION/PDF")) {
                // For a PDF the WebView's side margins are set to zero so the page uses the full
                // width, and then the print-format request fetches the viewable form. The cast
                // requires the WebView's parent to be a ConstraintLayout.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) webView.getLayoutParams();
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
                webView.setLayoutParams(layoutParams);

                formatForViewing();
            }

            recyclerView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        } else {
            // A successful but empty response shows the no-data cell. The adapter gets a copy of
            // cells, so a later reassignment of the field does not change its items.
            setupNoDataInformation();
            cells.add(new DocumentCell(CellType.EMPTY));
            recyclerView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            adapter.setItems(new ArrayList<>(cells));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestFailure(ContentResponse response) {
        super.onRequestFailure(response);

        // Two technical errors are recorded with the same message, one under the radiology report
        // screen name here and one under the notes document screen name below.
        trackTechnicalError(getTrackingString(R.string.screen_name_patient_radiology_report), getStringResource(R.string.fragment_patient_document_error_retrieving_title_text));

        isDataFound = false;
        // isDataLoaded is set to true so that loadData will not run again by itself; only the
        // retry button clears it.
        isDataLoaded = true;

        trackTechnicalError(getTrackingString(R.string.screen_name_patient_notes_document), getStringResource(R.string.fragment_patient_document_error_retrieving_title_text));

        setupErrorInformation();

        cells = new ArrayList<>();
        cells.add(new DocumentCell(CellType.EMPTY));

        adapter.setDataLoaded(isDataLoaded);
        adapter.setDataFound(isDataFound);
        recyclerView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

        adapter.setItems(new ArrayList<>(cells));
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the layout from xml
        View root = inflater.inflate(R.layout.fragment_patient_document, container, false);

        // retrieve the views from the layout
        webView = root.findViewById(R.id.fragment_patient_document_web_view);
        webView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorBackground));
        // Safe Browsing is turned on for this WebView and, where the installed WebView supports
        // START_SAFE_BROWSING, also started for the activity; the result callback ignores whether
        // that succeeded.
        webView.getSettings().setSafeBrowsingEnabled(true);
        webView.setWebViewClient(new MayoWebViewClient());

        if (androidx.webkit.WebViewFeature.isFeatureSupported(WebViewFeature.START_SAFE_BROWSING)) {
            androidx.webkit.WebViewCompat.startSafeBrowsing(getActivity(), success -> { });
        }

        recyclerView = root.findViewById(R.id.recycler_view);
        // An existing adapter is kept when the view is recreated, so returning from the back stack
        // reuses its items and flags instead of building a new one.
        if (adapter == null) {
            adapter = new DocumentAdapter(getActivity(), cells, isDataLoaded, isDataFound);
        }

        // List rows are separated by a styled divider inset by the standard start and end margins.
        recyclerView.addItemDecoration(new RecyclerViewDividerItemDecoration(
                getActivity(),
                ContextCompat.getDrawable(root.getContext(), R.drawable.recycler_view_line_divider_styled),
                getResources().getDimensionPixelSize(R.dimen.standard_start_margin),
                getResources().getDimensionPixelSize(R.dimen.standard_end_margin)
        ));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // populate the content
        TextView context1TextView = root.findViewById(R.id.fragment_patient_document_name_text_view);
        TextView context2TextView = root.findViewById(R.id.fragment_patient_document_date_time_text_view);
        TextView context3TextView = root.findViewById(R.id.fragment_patient_document_provider_text_view);
        TextView context4TextView = root.findViewById(R.id.fragment_patient_document_status_text_view);

        // The header comes from the Document argument rather than the response, so it fills in
        // before any request finishes. A null or empty provider name shows the unknown string.
        context1TextView.setText(document.getDocumentName());
        context2TextView.setText(DateTime.stringForDetailView(document.getDocumentDate()));
        context3TextView.setText((document.getProviderName() == null || document.getProviderName().isEmpty() ? getStringResource(R.string.unknown) : document.getProviderName()));
        context4TextView.setText(String.format("%s", document.getStatus()));

        // give the presenting activity the toolbar to use with its actionbar
        toolbar = root.findViewById(R.id.toolbar);
        // The title is blanked and the toolbar becomes the action bar of the host, which must be
        // an AppCompatActivity; the up arrow is shown only when showActionBar is set.
        toolbar.setTitle("");
        ((AppCompatActivity)root.getContext()).setSupportActionBar(toolbar);
        if(showActionBar) {
            ((AppCompatActivity) root.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the options menu so the share item from menu_patient_document appears. The
        // arguments below supply document and dataType before onCreateView reads them.
        setHasOptionsMenu(true);

        // get the document
        if(getArguments() != null) {
            document = getArguments().getParcelable("DOCUMENT");
            dataType = getArguments().getString("DATA_TYPE");
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_patient_document, menu);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // cannot share CCD documents
        if(dataType != null && dataType.equals("CCD")) {
            menu.findItem(R.id.action_share).setVisible(false);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void loadDocumentContent(WebView webView, Document document, String content) {

        // Applies WebView settings chosen by the document key prefix, then renders HTML if content
        // is given. With null content only the settings change, which onActivityCreated relies on
        // after restoring WebView state.
        WebSettings settings = webView.getSettings();

        settings.setDisplayZoomControls(true);

        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);

        // font size and viewport depend on the document key prefix
        if(document.getDocumentKey() != null && document.getDocumentKey().startsWith("CN")) {
            // Keys starting with CN get default font size 8. Keys starting with EPIC get a wide
            // viewport with overview mode, DOM storage and JavaScript. A null or other key gets 16
            // on tablets and 18 elsewhere; for example, key CN42 on a phone gives 8.
            settings.setDefaultFontSize(8);
        } else if(document.getDocumentKey() != null && document.getDocumentKey().startsWith("EPIC")) {
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setDomStorageEnabled(true);
            settings.setJavaScriptEnabled(true);
        } else {
            settings.setDefaultFontSize(webView.getContext().getResources().getBoolean(R.bool.isTablet)  ? 16 : 18);
        }

        if(content != null) {
            // The raw HTML is rewritten by formatHtml with the WebView's context and then loaded
            // as UTF-8 text/html.
            content = TopLevelExtensionsKt.formatHtml(webView.getContext(), content);

            // must do this before we make the loadData call
            InstrumentationCallbacks.loadUrlCalled(webView);
            webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", null);
        }
    }

    /**
     * request helpers
     */
    @Override
    public void formatForSharing() {
        // Builds a print-format request for DOCUMENT_PRINT using the document's own data type
        // rather than dataType; it needs a current identity and patient. The sharing listener must
        // exist before the DataHelper takes it, which is why setupFormatForSharingListener runs
        // first.
        request = new DocumentRequest(
                "MyAlriZo",
                document.getDocumentKey(),
                document.getDataType(),
                getCurrentIdentity().getSessionId(),
                getCurrentPatient().getId(),
                Urls.McAppUrl.Companion.get(Urls.McAppUrl.DOCUMENT_PRINT),
                ""
        );
        setupFormatForSharingListener();
        dataHelper = new DataHelper<>(getActivity(), FormatForSharingResponse.class, (DocumentRequest) request, formatForSharingResponseWebServiceRequestListener, getUserName(), getPassword(), getAzureAccessToken(), getDeviceId());
        // The base method runs before attemptRequest, so whatever it prepares is in place before
        // any response can arrive.
        super.formatForSharing();
        dataHelper.attemptRequest();
    }

    @Override
    public void formatForViewing() {
        // Same request as formatForSharing, but the response goes to the viewing listener;
        // onRequestSuccess and onActivityCreated both call this for PDF content.
        request = new DocumentRequest(
                "MyAlriZo",
                document.getDocumentKey(),
                document.getDataType(),
                getCurrentIdentity().getSessionId(),
                getCurrentPatient().getId(),
                Urls.McAppUrl.Companion.get(Urls.McAppUrl.DOCUMENT_PRINT),
                ""
        );
        // The viewing listener is created before the DataHelper is built, because the helper
        // receives the listener at construction.
        setupFormatForViewingListener();
        dataHelper = new DataHelper<>(getActivity(), FormatForSharingResponse.class, (DocumentRequest) request, formatForViewingResponseWebServiceRequestListener, getUserName(), getPassword(), getAzureAccessToken(), getDeviceId());
        super.formatForViewing();
        dataHelper.attemptRequest();
    }

    @Override
    public void logAnalyticsPageView() {
        ArrayList<AnalyticsKeyValueIntString> analyticData = new ArrayList<>();
        // The page view carries one custom value, key 1 with the text Patient.
        analyticData.add(new AnalyticsKeyValueIntString(1, "Patient"));

        logAnalyticsPageView(analyticData);
    }
}
