/*
 * Shows the content of one letter, passed in under the "LETTER" key, and records whether it was
 * read. loadData requests the letter detail, and onRequestSuccess or onRequestFailure then
 * switches between the WebView and a RecyclerView of status cells. HTML content is rendered in the
 * WebView. PDF content leads to a second LETTER_PRINT request through formatForViewing. The letter
 * is marked read on success and is returned to the caller from onBackPressed, so the list screen
 * can update its read flag.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import com.alrizo.patient.R;

import edu.alrizo.library.datahelper.DataHelper;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.library.utility.DateTime;
import edu.alrizo.alrizo.RequestCode;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.adapter.recycler.patient.LetterAdapter;
import edu.alrizo.alrizo.control.MayoWebViewClient;
import edu.alrizo.alrizo.extension.TopLevelExtensionsKt;
import edu.alrizo.alrizo.fragment.base.authentication.BaseAuthenticatedPatientFragment;
import edu.alrizo.alrizo.model.AnalyticsKeyValueIntString;
import edu.alrizo.alrizo.model.cell.patient.LetterCell;
import edu.alrizo.alrizo.model.patient.Letter;
import edu.alrizo.alrizo.model.request.patient.LetterRequest;
import edu.alrizo.alrizo.model.response.patient.ContentResponse;
import edu.alrizo.alrizo.model.response.patient.PdfLetterResponse;
import edu.alrizo.alrizo.view.RecyclerViewDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class LetterFragment extends BaseAuthenticatedPatientFragment<ContentResponse> {

    /**
     * The letter being shown; it is set from the fragment arguments in onCreate and from saved
     * state in onActivityCreated, and most requests need it to be non-null.
     */
    public Letter letter;
    /**
     * Set from each successful response; it chooses between HTML and PDF handling and must be
     * non-null for the share menu item to show.
     */
    public String mimeType;
    public String contentText;

    public WebView webView;
    /**
     * Status cells (LOADING or EMPTY) for the RecyclerView. Each state change builds a fresh list,
     * so old lists are never changed.
     */
    public List<LetterCell> cells = new ArrayList<>();

    @Override
    public void onRequestFailure(ContentResponse letterResponse) {
        super.onRequestFailure(letterResponse);

        // The sender/date heading is hidden because no letter content will be shown.
        headingLayout.setVisibility(View.GONE);
        isDataFound = false;
        isDataLoaded = true;

        // Build the empty cell to be placed in the recycler view
        setupErrorInformation();

        // The adapter gets a copy of cells, so later rebuilding of the field does not touch the
        // list the adapter holds.
        cells = new ArrayList<>();
        cells.add(new LetterCell(CellType.EMPTY));
        adapter.setDataLoaded(isDataLoaded);
        adapter.setDataFound(isDataFound);
        recyclerView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        adapter.setItems(new ArrayList<>(cells));
        adapter.notifyDataSetChanged();

        trackTechnicalError(getTrackingString(R.string.screen_name_health_record_letter), getStringResource(R.string.fragment_patient_letter_error_retrieving_title_text));

        // This makes the menu run onPrepareOptionsMenu again, which hides the share item now that
        // isDataFound is false.
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }

    }

    public LinearLayout headingLayout;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onRequestSuccess(final ContentResponse letterResponse) {
        super.onRequestSuccess(letterResponse);

        // Content and type are checked here, so the isDataFound test below can only be false for
        // non-null but empty content; for example "" ends up as the retry-able EMPTY cell.
        if (letterResponse == null || letterResponse.getContent() == null || letterResponse.getType() == null) {
            onRequestFailure(letterResponse);
            return;
        }

        if (headingLayout != null) {
            headingLayout.setVisibility(View.VISIBLE);
        }

        isDataLoaded = true;
        isDataFound = (letterResponse.getContent() != null && !letterResponse.getContent().isEmpty());

        mimeType = letterResponse.getMimeType();

        adapter.setDataLoaded(isDataLoaded);
        adapter.setDataFound(isDataFound);

        cells = new ArrayList<>();

        if (isDataFound) {
            // Marking the letter read here is what onBackPressed later returns to the caller.
            letter.setRead(true);

            // The MIME type is compared case-insensitively. A type that is neither HTML nor PDF
            // loads nothing but still shows the WebView.
            if (mimeType.equalsIgnoreCase("TEXT/HTML")) {
                loadHtmlContent(webView, letter,letterResponse.getContent());
            } else if (mimeType.equalsIgnoreCase("APPLICATION/PDF")) {
                // PDF display drops the WebView's side margins before formatForViewing starts the
                // separate LETTER_PRINT request.
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) webView.getLayoutParams();
                params.leftMargin = 0;
                params.rightMargin = 0;
                webView.setLayoutParams(params);
                formatForViewing();
            }
            recyclerView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        } else {
            // Build the empty cell to be placed in the recycler view.
            setupErrorInformation();

            cells.add(new LetterCell(CellType.EMPTY));
            recyclerView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            adapter.setItems(new ArrayList<>(cells));
            adapter.notifyDataSetChanged();

        }

        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    private void onRetryClick(View view) {

        // loadData returns early while isDataLoaded is true, so the flag has to be cleared first
        // or the retry button would do nothing.
        isDataLoaded = false;

        loadData();
    }

    /**
     * Builds the appropriate information to alert the user that
     * an error occurred retrieving the letter.
     */
    private void setupErrorInformation() {
        // The error cell has only a title and icon, with no subtitle label or message, and its
        // retry button calls onRetryClick.
        adapter.setEmptyCellProperties(
                getStringResource(R.string.fragment_patient_letter_error_retrieving_title_text),
                null,
                null,
                R.drawable.alrizo_universal_profile_icon_feedback_letter,
                getStringResource(R.string.retry),
                view -> onRetryClick(view));
    }

    @Override
    public void formatForSharing() {

        // Uses the LETTER_PRINT endpoint and expects a PdfLetterResponse, unlike loadData, which
        // uses LETTER_DETAIL with a ContentResponse.
        request = new LetterRequest("MyAlriZo", letter.getId(), letter.getDocumentKey(), getCurrentIdentity().getSessionId(), getCurrentPatient().getId(), Urls.McAppUrl.Companion.get(Urls.McAppUrl.LETTER_PRINT));

        // The listener must be set up before DataHelper is built, because the listener field's
        // current value is passed into the constructor.
        setupFormatForSharingListener();
        dataHelper = new DataHelper<>(getActivity(), PdfLetterResponse.class, (LetterRequest) request, formatForSharingResponseWebServiceRequestListener, getUserName(), getPassword(), getAzureAccessToken(), getDeviceId());

        // The superclass step runs after dataHelper exists and before the request is sent.
        super.formatForSharing();

        dataHelper.attemptRequest();
    }

    @Override
    public void formatForViewing() {

        // Builds the same LETTER_PRINT request as formatForSharing, but passes the viewing
        // listener.
        request = new LetterRequest("MyAlriZo", letter.getId(), letter.getDocumentKey(), getCurrentIdentity().getSessionId(), getCurrentPatient().getId(), Urls.McAppUrl.Companion.get(Urls.McAppUrl.LETTER_PRINT));

        setupFormatForViewingListener();
        dataHelper = new DataHelper<>(getActivity(), PdfLetterResponse.class, (LetterRequest) request, formatForViewingResponseWebServiceRequestListener, getUserName(), getPassword(), getAzureAccessToken(), getDeviceId());

        super.formatForViewing();

        dataHelper.attemptRequest();
    }

    @Override
    public String getAnalyticsPage() {
        return "letter detail";
    }

    @Override
    public String getAnalyticsScreenName() {
        return getTrackingString(R.string.screen_name_health_record_letters);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void loadHtmlContent(WebView webView, Letter letter, String letterResponseContent) {
        final WebSettings settings = webView.getSettings();
        settings.setDisplayZoomControls(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);

        if (letterResponseContent != null) {
            // The raw HTML goes through formatHtml first and is then loaded with an empty base URL
            // as UTF-8 text/html.
            letterResponseContent = TopLevelExtensionsKt.formatHtml(webView.getContext(), letterResponseContent);
            webView.loadDataWithBaseURL("", letterResponseContent, "text/html; charset=UTF-8", null, null);
        }
    }

    @Override
    public void loadData() {

        // The guard stops repeat requests once a response has arrived, and stops any request when
        // no letter was supplied.
        if (isDataLoaded || letter == null) {
            return;
        }

        request = new LetterRequest("MyAlriZo", letter.getId(), letter.getDocumentKey(), getCurrentIdentity().getSessionId(), getCurrentPatient().getId(), Urls.McAppUrl.Companion.get(Urls.McAppUrl.LETTER_DETAIL));
        dataHelper = new DataHelper<>(getActivity(), ContentResponse.class, (LetterRequest) request, this, getUserName(), getPassword(), getAzureAccessToken(), getDeviceId());

        isDataFound = false;
        isDataLoaded = false;

        recyclerView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

        // A single LOADING cell is shown in the RecyclerView while the WebView is hidden, until a
        // success or failure callback replaces it.
        cells = new ArrayList<>();
        cells.add(new LetterCell(CellType.LOADING));
        adapter.setDataFound(isDataFound);
        adapter.setDataLoaded(isDataLoaded);
        adapter.setItems(cells);
        adapter.notifyDataSetChanged();

        dataHelper.attemptRequest();
    }

    @Override
    public void logAnalyticsPageView() {
        ArrayList<AnalyticsKeyValueIntString> list = new ArrayList<>();
        list.add(new AnalyticsKeyValueIntString(1, "Patient"));
        logAnalyticsPageView(list);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Nothing is restored on a first creation; the letter then comes only from the arguments
        // read in onCreate.
        if (savedInstanceState != null) {
            letter = savedInstanceState.getParcelable("LETTER");

            if (webView != null) {
                // The WebView's own saved state, written in onSaveInstanceState, brings back its
                // page.
                webView.restoreState(savedInstanceState);
            }

            // This branch runs only when this instance still holds mimeType and isDataLoaded from
            // an earlier response. HTML passes null content, so only the zoom settings are
            // reapplied over the restored page, while PDF sends the print request again.
            if (letter != null && mimeType != null && isDataLoaded) {
                if (mimeType.equalsIgnoreCase("TEXT/HTML")) {
                    loadHtmlContent(webView, letter,null);
                } else if (mimeType.equalsIgnoreCase("APPLICATION/PDF")) {
                    formatForViewing();
                }
                recyclerView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A return from the VIEW_PDF request closes the hosting activity instead of going back to
        // this fragment.
        if (requestCode == RequestCode.VIEW_PDF) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {

        // A result is set only after content was found, which is also the only path that marks the
        // letter read. The "LETTER" key matches what LettersFragment reads in onActivityResult.
        if (letter != null && isDataFound) {
            Intent results = new Intent();
            results.putExtra("LETTER", letter);
            getActivity().setResult(Activity.RESULT_OK, results);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The menu is enabled here so that onCreateOptionsMenu and onPrepareOptionsMenu are
        // called.
        setHasOptionsMenu(true);
        Bundle arguments = getArguments();
        if (arguments != null) {
            letter = arguments.getParcelable("LETTER");
        }
        
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_patient_letter, menu);    
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_letter,
                container, false);

        webView = (WebView) view.findViewById(R.id.fragment_patient_letter_web_view);
        webView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorBackground));

        // Safe Browsing is turned on in the WebView settings, and it is also started through
        // WebViewCompat where the device supports that feature; the result callback is ignored.
        webView.getSettings().setSafeBrowsingEnabled(true);
        webView.setWebViewClient(new MayoWebViewClient());
        if (WebViewFeature.isFeatureSupported(WebViewFeature.START_SAFE_BROWSING)) {
            WebViewCompat.startSafeBrowsing(getActivity(), isSuccess -> { });
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // The adapter is created only once and kept, so a view that is created again reuses the
        // existing adapter and its state.
        if (adapter == null) {
            adapter = new LetterAdapter(getActivity(), cells,isDataLoaded, isDataFound);
        }

        RecyclerViewDividerItemDecoration itemDecoration = new RecyclerViewDividerItemDecoration(
                getActivity(),
                ContextCompat.getDrawable(view.getContext(), R.drawable.recycler_view_line_divider_styled),
                getResources().getDimensionPixelSize(R.dimen.standard_start_margin),
                getResources().getDimensionPixelSize(R.dimen.standard_end_margin));

        recyclerView.addItemDecoration(itemDecoration);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Setup the adapter with the recycler view
        recyclerView.setAdapter(adapter);

        TextView nameTextView = (TextView) view.findViewById(R.id.fragment_patient_letter_from_name_text_view);
        TextView dateTimeTextView = (TextView) view.findViewById(R.id.fragment_patient_letter_date_time_text_view);
        headingLayout = (LinearLayout) view.findViewById(R.id.fragment_patient_letter_heading_layout);

        // The heading appears only after content has been found, which onRequestSuccess does once
        // the response is checked.
        headingLayout.setVisibility((letter == null || !isDataFound) ? View.GONE : View.VISIBLE);

        if (letter != null) {
            if (letter.getFromUser() != null) {
                nameTextView.setText(letter.getFromUser().getName());
            }

            // The date is formatted with the letter-detail formatter, while the sender name is set
            // only when a from-user is present.
            dateTimeTextView.setText(DateTime.convertDateToString(letter.getDate(), DateTime.letterDetailViewFormatter));
        }

        // Setup the toolbar
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The title is cleared so the toolbar shows no text over the letter.
        toolbar.setTitle("");
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);

        if(showActionBar) {
            ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem item = menu.findItem(R.id.action_share);

        if(item != null) {
            // Share shows only when a letter is present, content was found and the response gave a
            // MIME type. The response callbacks call invalidateOptionsMenu so this check runs
            // again.
            item.setVisible(letter != null && isDataFound && mimeType != null);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (letter != null) {
            // The letter is saved under the same "LETTER" key that onActivityCreated reads back.
            outState.putParcelable("LETTER", letter);
        }

        if (webView != null) {
            webView.saveState(outState);
        }
    }

}
