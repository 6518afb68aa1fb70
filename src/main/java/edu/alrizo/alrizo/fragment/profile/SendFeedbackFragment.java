/*
 * Shows a feedback screen that fills itself in two chained GET requests to the same string-values
 * endpoint. loadData puts up a single loading cell and asks for the online-services value through
 * an anonymous listener. A non-empty reply stores serviceValue and headerTitle, then
 * fetchFeedbackUrl asks for the app-feedback value with the fragment itself as listener. That
 * second reply sets feedbackUrl and builds the header plus three action rows. A failure or empty
 * value at either step shows one empty cell whose retry button runs loadData again.
 */
package edu.alrizo.alrizo.fragment.profile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrizo.patient.R;

import edu.alrizo.library.datahelper.DataHelper;
import edu.alrizo.library.interfaces.WebServiceRequestListener;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.library.model.request.BaseRequest;
import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.activity.profile.ReportBugActivity;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.adapter.recycler.profile.SendFeedbackAdapter;
import edu.alrizo.alrizo.fragment.base.BaseFragment;
import edu.alrizo.alrizo.model.AnalyticsKeyValueIntString;
import edu.alrizo.alrizo.model.cell.profile.SendFeedbackCell;
import edu.alrizo.alrizo.model.response.patient.StringResponse;
import edu.alrizo.alrizo.view.RecyclerViewDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SendFeedbackFragment extends BaseFragment<StringResponse> implements RecyclerViewAdapter.ItemClickListener<SendFeedbackCell> {
    /**
     * Set only in onRequestSuccess from the second request's value. It is still null while the
     * loading or error cell is shown, and the rows that lead to openFeedbackLink appear only after
     * it is set.
     */
    @Nullable
    public String feedbackUrl = null;

    /**
     * Value returned by the first request. The header cell displays it, and onClick logs it as the
     * outbound link when the header is tapped.
     */
    @Nullable
    public String serviceValue = null;

    /**
     * Built in the first request's success path by formatting a resource string with serviceValue.
     * getAdapterItems reads it, so it must be set before the second request completes.
     */
    @Nullable
    public String headerTitle = null;

    /**
     * Replaced with a new list at each state change rather than edited in place. The adapter is
     * built on the instance current at creation, and later updates go through setItems.
     */
    @NonNull
    public List<SendFeedbackCell> cells = new ArrayList<>();

    @Override
    public String getAnalyticsPage() {
        return "feedback";
    }

    @Override
    public String getAnalyticsScreenName() {
        return getTrackingString(R.string.screen_name_profile_send_feedback);
    }

    @Override
    public void logAnalyticsPageView() {
        ArrayList<AnalyticsKeyValueIntString> items = new ArrayList<>();
        items.add(new AnalyticsKeyValueIntString(1, "Profile"));

        logAnalyticsPageView(items);
    }

    public final void onGiveFeedbackClick() {
        openFeedbackLink();
    }

    public final void onReportBugClick() {
        startActivity(new Intent(getActivity(), ReportBugActivity.class));
    }

    public final void onRateAppClick() {
        openAppStorePage();
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW, then logs the outbound link and a
     * separate view for the submit-feedback screen.
     */
    public final void openFeedbackLink() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(feedbackUrl));

        startExternalActivity(intent);

        trackOutboundLink(getTrackingString(R.string.screen_name_profile_send_feedback), feedbackUrl);
        trackView(getTrackingString(R.string.screen_name_profile_submit_app_feedback));
    }

    /**
     * Clearing isDataLoaded is required, because loadData does nothing while that flag is true,
     * and both result handlers set it.
     */
    private void onRetryClick(View view) {
        isDataLoaded = false;
        loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The shared base layout holds both the recycler view and the toolbar ids used below.
        View view = inflater.inflate(R.layout.fragment_recycler_view_base, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        RecyclerView.ItemDecoration itemDecoration = new RecyclerViewDividerItemDecoration(getActivity(),
                ContextCompat.getDrawable(view.getContext(), R.drawable.recycler_view_line_divider_styled),
                getResources().getDimensionPixelSize(R.dimen.standard_start_margin),
                getResources().getDimensionPixelSize(R.dimen.standard_end_margin), true);
        recyclerView.addItemDecoration(itemDecoration);

        // The adapter outlives view recreation. It is created only once, so a second onCreateView
        // reattaches the existing adapter and its items.
        if (adapter == null) {
            SendFeedbackAdapter sendFeedbackAdapter = new SendFeedbackAdapter(getActivity(), cells, this);

            // The MVP title flag is set to the same value as showActionBar.
            sendFeedbackAdapter.setHideMVPTitle(showActionBar);

            adapter = sendFeedbackAdapter;
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // With its own bar, the fragment installs the layout's toolbar as the support action bar
        // with an up arrow, which requires the host to be an AppCompatActivity. Otherwise the
        // whole toolbar container is hidden.
        if (showActionBar) {
            toolbar = view.findViewById(R.id.toolbar);

            ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
            ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            View toolbarView = view.findViewById(R.id.toolbar_view);
            toolbarView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public synchronized void loadData() {
        // The guard keeps repeated calls from restarting the request once a result has arrived.
        // Only onRetryClick resets it.
        if (!isDataLoaded) {
            // Resets the adapter to a single LOADING cell so the list shows progress until one of
            // the result handlers replaces it.
            isDataFound = false;
            cells = new ArrayList<>();
            cells.add(new SendFeedbackCell(CellType.LOADING));

            adapter.setDataFound(isDataFound);
            adapter.setDataLoaded(isDataLoaded);
            adapter.setItems(cells);
            adapter.notifyDataSetChanged();

            // First stage: a GET of the string-values URL with a key query parameter for the
            // online-services value.
            BaseRequest baseRequest = new BaseRequest("MyAlriZo",
                    String.format("%s?key=%s", Urls.McAppUrl.Companion.get(Urls.McAppUrl.GET_STRING_VALUES), Urls.ValuesStringKey.Companion.get(Urls.ValuesStringKey.ONLINE_SERVICES_ASSISTANT)),
                    "GET",
                    false);
            // This listener handles only the first stage. Failures are cast to StringResponse and
            // passed to the fragment's onRequestFailure, which shows the error cell.
            dataHelper = new DataHelper<>(getContext(), StringResponse.class, baseRequest, new WebServiceRequestListener() {
                @Override
                public void onRequestCancelled() {
                }

                @Override
                public void onRequestEnded() {
                }

                @Override
                public void onRequestFailure(MobileResponse mobileResponse) {
                    SendFeedbackFragment.this.onRequestFailure((StringResponse) mobileResponse);
                }

                @Override
                public void onRequestStarted() {
                }

                @Override
                public void onRequestSuccess(MobileResponse mobileResponse) {
                    // A success whose response is not a StringResponse matches neither branch, so
                    // the loading cell stays on screen.
                    if (mobileResponse instanceof StringResponse) {
                        StringResponse stringResponse = (StringResponse) mobileResponse;

                        // For example, a value of "X" sets serviceValue to "X", formats
                        // headerTitle with "X" and starts the second request. A null or empty
                        // value goes to the error path instead.
                        if (stringResponse.getValue() != null && !stringResponse.getValue().isEmpty()) {
                            setServiceValue(SendFeedbackFragment.this, stringResponse.getValue());
                            setHeaderTitle(SendFeedbackFragment.this, String.format(resourceString(SendFeedbackFragment.this, R.string.cell_profile_send_us_feedback_question_or_help_with_online_services_text), getServiceValue(SendFeedbackFragment.this)));
                            startFeedbackRequest(SendFeedbackFragment.this);
                        } else {
                            // Inside this anonymous class, the call resolves to the listener's own
                            // onRequestFailure, which casts and forwards to the fragment.
                            onRequestFailure(stringResponse);
                        }
                    }
                }
            }, getDeviceId());

            dataHelper.attemptRequest();
        }
    }

    /**
     * Reached through the second request, because fetchFeedbackUrl registers the fragment as
     * listener. The first stage's success never comes here.
     */
    @Override
    public void onRequestSuccess(StringResponse response) {
        super.onRequestSuccess(response);

        isDataLoaded = true;
        // Counts as found only for a non-null, non-empty value. Otherwise the same error cell as a
        // failure is shown.
        isDataFound = response.getValue() != null && !response.getValue().isEmpty();

        adapter.setDataLoaded(isDataLoaded);
        adapter.setDataFound(isDataFound);

        cells = new ArrayList<>();

        if (isDataFound) {
            feedbackUrl = response.getValue();
            // getAdapterItems relies on headerTitle and serviceValue already set by the first
            // stage.
            cells = getAdapterItems();
        } else {
            setupErrorInformation();
            cells.add(new SendFeedbackCell(CellType.EMPTY));
        }

        // Passes a copy, so the adapter does not share the list object that the fragment's cells
        // field refers to.
        adapter.setItems(new ArrayList<>(cells));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestFailure(StringResponse response) {
        super.onRequestFailure(response);

        isDataFound = false;
        isDataLoaded = true;

        adapter.setDataLoaded(isDataLoaded);
        adapter.setDataFound(isDataFound);

        cells = new ArrayList<>();
        setupErrorInformation();
        cells.add(new SendFeedbackCell(CellType.EMPTY));

        adapter.setItems(new ArrayList<>(cells));
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets the empty cell's error text, feedback icon and retry label, and wires the button to
     * onRetryClick.
     */
    private void setupErrorInformation() {
        adapter.setEmptyCellProperties(getString(R.string.cell_profile_send_us_feedback_error_text),
                null, null, R.drawable.alrizo_universal_profile_icon_feedback_letter, getStringResource(R.string.retry),
                this::onRetryClick);
    }

    /**
     * Used from the anonymous listener in loadData to begin the second stage.
     */
    public static void startFeedbackRequest(SendFeedbackFragment fragment) {
        fragment.fetchFeedbackUrl();
    }

    /**
     * Second stage: same endpoint with the app-feedback key. The fragment itself is the listener,
     * so the result lands in onRequestSuccess or onRequestFailure above.
     */
    public final void fetchFeedbackUrl() {
        BaseRequest baseRequest = new BaseRequest("MyAlriZo",
                String.format("%s?key=%s", Urls.McAppUrl.Companion.get(Urls.McAppUrl.GET_STRING_VALUES), Urls.ValuesStringKey.Companion.get(Urls.ValuesStringKey.APP_FEEDBACK)),
                "GET",
                false);
        dataHelper = new DataHelper<>(getContext(), StringResponse.class, baseRequest, this, getDeviceId());

        dataHelper.attemptRequest();
    }

    public static String resourceString(SendFeedbackFragment fragment, int resourceId) {
        return fragment.getStringResource(resourceId);
    }

    public static String getServiceValue(SendFeedbackFragment fragment) {
        return fragment.serviceValue;
    }

    public static void setServiceValue(SendFeedbackFragment fragment, String serviceValue) {
        fragment.serviceValue = serviceValue;
    }

    public static void setHeaderTitle(SendFeedbackFragment fragment, String headerTitle) {
        fragment.headerTitle = headerTitle;
    }

    @NonNull
    private List<SendFeedbackCell> getAdapterItems() {
        List<SendFeedbackCell> items = new ArrayList<>();

        items.add(new SendFeedbackCell(CellType.HEADER, headerTitle, serviceValue));
        items.add(new SendFeedbackCell(CellType.ITEM, getStringResource(R.string.cell_profile_send_us_feedback_give_product_feedback_text), true));
        items.add(new SendFeedbackCell(CellType.ITEM, getStringResource(R.string.cell_profile_send_us_feedback_report_a_bug_text)));
        items.add(new SendFeedbackCell(CellType.ITEM, getStringResource(R.string.cell_profile_send_us_feedback_rate_this_app_text), true));

        return items;
    }

    @Override
    public void onClick(SendFeedbackCell item, int position) {
        switch (item.getCellType()) {
            case HEADER:
                trackOutboundLink(getTrackingString(R.string.screen_name_profile_send_feedback), serviceValue);
                break;
            case ITEM:
                if (item.getTitle().equals(getStringResource(R.string.cell_profile_send_us_feedback_give_product_feedback_text))) {
                    onGiveFeedbackClick();
                } else if (item.getTitle().equals(getStringResource(R.string.cell_profile_send_us_feedback_report_a_bug_text))) {
                    onReportBugClick();
                } else if (item.getTitle().equals(getStringResource(R.string.cell_profile_send_us_feedback_rate_this_app_text))) {
                    onRateAppClick();
                }
                break;
        }
    }

    /**
     * Tries the store app's market scheme first. If ActivityNotFoundException is thrown, it opens
     * the web store page instead. Each path logs the URL prefix it used, without the package id.
     */
    public final void openAppStorePage() {
        try {
            startExternalActivity(buildStoreIntent("market://details"));
            trackOutboundLink(getTrackingString(R.string.screen_name_profile_send_feedback), "market://details");
        } catch (ActivityNotFoundException ex) {
            startExternalActivity(buildStoreIntent("http://play.google.com/store/apps/details"));
            trackOutboundLink(getTrackingString(R.string.screen_name_profile_send_feedback), "http://play.google.com/store/apps/details");
        }
    }

    public final Intent buildStoreIntent(@NonNull String prefix) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", prefix, getActivity().getPackageName())));

        // Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET = 0x00080000
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | 0x00080000);

        return intent;
    }
}
