/*
 * Shows the comment document of one test result, either as HTML in a WebView or as a single
 * loading or empty cell in a RecyclerView. Only one of the two views is visible at a time.
 * loadData sends the request with this fragment as listener, and onRequestSuccess or
 * onRequestFailure then decides which view is shown. The Document and content type go into the
 * saved state and the WebView saves its own state, so onActivityCreated can show the page again
 * without a new request.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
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
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.adapter.recycler.patient.DocumentAdapter;
import edu.alrizo.alrizo.control.MayoWebViewClient;
import edu.alrizo.alrizo.extension.TopLevelExtensionsKt;
import edu.alrizo.alrizo.fragment.base.authentication.BaseAuthenticatedPatientFragment;
import edu.alrizo.alrizo.model.cell.patient.DocumentCell;
import edu.alrizo.alrizo.model.patient.Document;
import edu.alrizo.alrizo.model.request.patient.DocumentRequest;
import edu.alrizo.alrizo.model.response.patient.DetailResponse;
import edu.alrizo.alrizo.view.RecyclerViewDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class TestResultCommentFragment extends BaseAuthenticatedPatientFragment<DetailResponse> {
    /**
     * Comes from the "DOCUMENT" argument or from the saved state; its key drives both the request
     * and the WebView settings.
     */
    public Document document;
    public LinearLayout headerLayout;
    /**
     * After each load step this holds one LOADING or EMPTY cell, or no cells when the WebView
     * shows the document.
     */
    public List<DocumentCell> cells = new ArrayList<>();
    public WebView webView;
    /**
     * Content type of the last response; only a case-insensitive match of "TEXT/HTML" is rendered.
     */
    public String contentType;
    public String documentText;

    @Override
    public void onRequestFailure(DetailResponse response) {
        super.onRequestFailure(response);

        trackTechnicalError(getTrackingString(R.string.screen_name_patient_test_results_comment), getStringResource(R.string.fragment_patient_document_error_retrieving_title_text));

        headerLayout.setVisibility(View.GONE);

        isDataFound = false;
        isDataLoaded = true;

        setupErrorInformation();
        cells = new ArrayList<>();
        cells.add(new DocumentCell(CellType.EMPTY));

        adapter.setDataLoaded(isDataLoaded);
        adapter.setDataFound(isDataFound);
        recyclerView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        // The adapter receives a new list, not the cells field itself.
        adapter.setItems(new ArrayList<>(cells));
        adapter.notifyDataSetChanged();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onRequestSuccess(DetailResponse response) {
        super.onRequestSuccess(response);

        // A missing response, byte array or document string counts as a failure, so all three can
        // be used safely below.
        if (response == null || response.getDocumentBytes() == null || response.getDocument() == null) {
            onRequestFailure(response);
            return;
        } else {
            if (headerLayout != null) {
                headerLayout.setVisibility(View.VISIBLE);
            }
        }

        isDataLoaded = true;
        // Either form of content is enough. For example, zero bytes together with an empty
        // document string gives false, and the empty cell is shown.
        isDataFound = response.getDocumentBytes().length > 0 || !response.getDocument().isEmpty();

        contentType = response.getContentType();
        adapter.setDataLoaded(isDataLoaded);
        adapter.setDataFound(isDataFound);

        cells = new ArrayList<>();
        if (isDataFound) {
            // Other content types still make the WebView visible, but nothing new is loaded into
            // it here.
            if ("TEXT/HTML".equalsIgnoreCase(contentType)) {
                loadDocumentHtml(webView, document, response.getDocument());
            }
            recyclerView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        } else {
            setupErrorInformation();
            cells.add(new DocumentCell(CellType.EMPTY));
            recyclerView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            adapter.setItems(new ArrayList<>(cells));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clearing isDataLoaded is required, because loadData sends nothing while it is true.
     */
    private void retryLoad(View view) {
        isDataLoaded = false;
        loadData();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadDocumentHtml(WebView webView, Document document, String html) {
        WebSettings webSettings = webView.getSettings();

        webSettings.setDisplayZoomControls(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        // A null key matches neither prefix and falls through to the plain font size.
        if (document.getDocumentKey() != null && document.getDocumentKey().startsWith("CN")) {
            webSettings.setDefaultFontSize(8);
        } else if (document.getDocumentKey() != null && document.getDocumentKey().startsWith("EPIC")) {
            // EPIC keys get a page laid out at full width and zoomed out to fit, with DOM storage
            // and JavaScript enabled.
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
        } else {
            // The font size is 16 on tablets and 18 otherwise, decided by the isTablet resource.
            webSettings.setDefaultFontSize(webView.getContext().getResources().getBoolean(R.bool.isTablet) ? 16 : 18);
        }

        if (html != null) {
            // The HTML passes through formatHtml, and the instrumentation callback is notified
            // before the load call.
            html = TopLevelExtensionsKt.formatHtml(webView.getContext(), html);
            InstrumentationCallbacks.loadUrlCalled(webView);
            webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", null);
        }
    }

    private void setupErrorInformation() {
        final TestResultCommentFragment fragment = this;

        // The empty cell gets the comment error title, the comment icon and a retry action that
        // calls retryLoad.
        adapter.setEmptyCellProperties(
                getStringResource(R.string.fragment_patient_document_comment_error_retrieving_title_text),
                null,
                null,
                R.drawable.alrizo_universal_patient_icon_comment,
                getStringResource(R.string.retry),
                view -> fragment.retryLoad(view));
    }

    @Override
    public String getAnalyticsScreenName() {
        return getTrackingString(R.string.screen_name_patient_test_results_comment);
    }

    @Override
    public void loadData() {
        // The guard stops repeat calls once data has loaded. document must be non-null here,
        // because its key goes into the request.
        if (!isDataLoaded) {
            request = new DocumentRequest("MyAlriZo",
                    document.getDocumentKey(),
                    "",
                    getCurrentIdentity().getSessionId(),
                    getCurrentPatient().getId(),
                    Urls.McAppUrl.Companion.get(Urls.McAppUrl.DOCUMENT_COMMENT),
                    "");

            // This fragment is the listener, so the response returns through onRequestSuccess or
            // onRequestFailure.
            dataHelper = new DataHelper<>(getActivity(), DetailResponse.class, request, this, getUserName(), getPassword(), getAzureAccessToken(), getDeviceId());

            isDataFound = false;
            isDataLoaded = false;
            recyclerView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            cells = new ArrayList<>();
            cells.add(new DocumentCell(CellType.LOADING));
            adapter.setDataFound(isDataFound);
            adapter.setDataLoaded(isDataLoaded);
            adapter.setItems(cells);
            adapter.notifyDataSetChanged();

            dataHelper.attemptRequest();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These keys match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            document = savedInstanceState.getParcelable("DOCUMENT");
            contentType = savedInstanceState.getString("DOCUMENT_CONTENT_TYPE", null);

            // restore webview
            if (webView != null) {
                webView.restoreState(savedInstanceState);
            }

            // The page is shown again only when data was already loaded; null html reapplies the
            // settings without replacing the restored content.
            if (document != null && contentType != null && isDataLoaded) {
                if (contentType.equalsIgnoreCase("TEXT/HTML")) {
                    loadDocumentHtml(webView, document, null);
                }
                recyclerView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            document = bundle.getParcelable("DOCUMENT");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_patient_test_result_comment, container, false);

        webView = view.findViewById(R.id.fragment_patient_document_comment_web_view);
        webView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorBackground));
        // Safe browsing is enabled in the settings and, where the feature is supported, started
        // with a callback that ignores the result.
        webView.getSettings().setSafeBrowsingEnabled(true);
        webView.setWebViewClient(new MayoWebViewClient());
        if (WebViewFeature.isFeatureSupported(WebViewFeature.START_SAFE_BROWSING)) {
            WebViewCompat.startSafeBrowsing(getActivity(), success -> {
            });
        }

        recyclerView = view.findViewById(R.id.recycler_view);

        // The adapter is created only once, so it and its items survive when the view is rebuilt.
        if (adapter == null) {
            adapter = new DocumentAdapter(getActivity(), cells, isDataLoaded, isDataFound);
        }

        recyclerView.addItemDecoration(new RecyclerViewDividerItemDecoration(getActivity(), ContextCompat.getDrawable(view.getContext(), R.drawable.recycler_view_line_divider_styled),
                getResources().getDimensionPixelSize(R.dimen.standard_start_margin), getResources().getDimensionPixelSize(R.dimen.standard_end_margin)));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        TextView nameTextView = view.findViewById(R.id.fragment_patient_document_comment_name_text_view);
        TextView dateTimeTextView = view.findViewById(R.id.fragment_patient_document_comment_date_time_text_view);
        TextView providerTextView = view.findViewById(R.id.fragment_patient_document_comment_provider_text_view);
        TextView statusTextView = view.findViewById(R.id.fragment_patient_document_comment_status_text_view);

        headerLayout = view.findViewById(R.id.fragment_patient_test_result_comment_header_layout);

        // The header stays hidden until a document is present and data was found; onRequestSuccess
        // shows it later.
        headerLayout.setVisibility((document == null || !isDataFound) ? View.GONE : View.VISIBLE);

        if (document != null) {
            nameTextView.setText(document.getDocumentName());
            dateTimeTextView.setText(DateTime.stringForDetailView(document.getDocumentDate()));
            // A null or empty provider name is shown as the unknown string.
            providerTextView.setText((document.getProviderName() == null || document.getProviderName().isEmpty()) ? getStringResource(R.string.unknown) : document.getProviderName());
            statusTextView.setText(String.format("%s", document.getStatus()));
        }

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        // The context must be an AppCompatActivity, because the toolbar is installed as its
        // support action bar.
        AppCompatActivity activity = (AppCompatActivity) view.getContext();

        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only non-null values are written, so the reads fall back to null when a value is absent.
        if (document != null) {
            outState.putParcelable("DOCUMENT", document);
        }

        if (contentType != null) {
            outState.putString("DOCUMENT_CONTENT_TYPE", contentType);
        }

        if (webView != null) {
            webView.saveState(outState);
        }
    }
}
