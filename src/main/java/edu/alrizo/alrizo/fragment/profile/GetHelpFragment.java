/*
 * Shows a help screen with five contact entries, where the web address for the last entry comes
 * from the server. loadData shows a single LOADING cell and sends a GET for a string value keyed
 * by the online-services-assistant key; the result arrives in onRequestSuccess or
 * onRequestFailure. A non-empty value is stored in contactUrl and the full cell list is built. An
 * empty value or a failure instead shows one EMPTY cell whose retry button clears isDataLoaded and
 * calls loadData again. Taps on ITEM cells open the matching page in a Custom Tab, and the options
 * menu depends on whether a current identity exists.
 */
package edu.alrizo.alrizo.fragment.profile;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrizo.patient.R;

import edu.alrizo.library.datahelper.DataHelper;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.library.model.request.BaseRequest;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.adapter.recycler.profile.GetHelpAdapter;
import edu.alrizo.alrizo.fragment.base.BaseFragment;
import edu.alrizo.alrizo.model.AnalyticsKeyValueIntString;
import edu.alrizo.alrizo.model.cell.profile.GetHelpCell;
import edu.alrizo.alrizo.model.response.patient.StringResponse;
import edu.alrizo.alrizo.view.RecyclerViewDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class GetHelpFragment extends BaseFragment<StringResponse> implements RecyclerViewAdapter.ItemClickListener<GetHelpCell>
{
    /**
     * Cells last handed to the adapter; each state change replaces this list rather than editing
     * it.
     */
    public List<GetHelpCell> items;
    /**
     * Address for the last contact entry, taken from the server response; it stays null until a
     * request succeeds with a non-empty value.
     */
    public String contactUrl;

    public GetHelpFragment()
    {
        this.items = new ArrayList<>();
        this.contactUrl = null;
    }

    //region Private Helpers
    private List<GetHelpCell> getAdapterItems()
    {
        // Built only after a successful response: one INFO cell followed by five ITEM cells whose
        // titles are the keys onClick matches.
        List<GetHelpCell> tempCells = new ArrayList<>();

        // Info
        tempCells.add(new GetHelpCell(CellType.INFO));

        // Contact items
        tempCells.add(new GetHelpCell(CellType.ITEM, getStringResource(R.string.fragment_profile_contact_us_contact_mayo_clinic_arizona), true));
        tempCells.add(new GetHelpCell(CellType.ITEM, getStringResource(R.string.fragment_profile_contact_us_contact_mayo_clinic_florida), true));
        tempCells.add(new GetHelpCell(CellType.ITEM, getStringResource(R.string.fragment_profile_contact_us_contact_mayo_clinic_minnesota), true));
        tempCells.add(new GetHelpCell(CellType.ITEM, getStringResource(R.string.fragment_profile_contact_us_contact_mayo_clinic_mchs), true));
        tempCells.add(new GetHelpCell(CellType.ITEM, getStringResource(R.string.fragment_profile_contact_us_contact_mayo_clinic_mcosa), true));

        return tempCells;
    }

    private void setupErrorInformation()
    {
        // Sets what the EMPTY cell shows: an error message, a question icon and a retry button
        // wired to onRetryClicked. Both error paths call this before adding the EMPTY cell, so the
        // adapter has these properties when it binds it.
        adapter.setEmptyCellProperties(getString(R.string.fragment_profile_contact_us_contact_mayo_clinic_error_text), null,
                null, R.drawable.alrizo_universal_general_icon_question,
                getStringResource(R.string.retry), (this::onRetryClicked));
    }

    private void onRetryClicked(View view)
    {
        // Mark data loaded as false
        isDataLoaded = false;
        // loadData does nothing while isDataLoaded is true, so the flag must be cleared first or
        // retry would leave the error cell on screen.
        loadData();
    }
    //endregion

    //region Inherited Methods
    @Override
    public void logAnalyticsPageView()
    {
        final List<AnalyticsKeyValueIntString> keyValuePairs = new ArrayList<>();
        keyValuePairs.add(new AnalyticsKeyValueIntString(1, "Profile"));
        logAnalyticsPageView(keyValuePairs);
    }

    @Override
    public String getAnalyticsPage()
    {
        return "get help";
    }

    @Override
    public String getAnalyticsScreenName()
    {
        return getTrackingString(R.string.screen_name_profile_get_help);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // This adds the option menu to this fragment:
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final @NonNull Menu menu, final @NonNull MenuInflater menuInflater)
    {
        super.onCreateOptionsMenu(menu, menuInflater);

        // With no current identity the plain profile menu is inflated; otherwise the patient
        // profile menu is.
        int overflowMenuItemsResource = getCurrentIdentity() == null ? R.menu.menu_profile : R.menu.menu_patient_profile;
        menuInflater.inflate(overflowMenuItemsResource, menu);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_recycler_view_base, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);

        RecyclerViewDividerItemDecoration itemDecoration = new RecyclerViewDividerItemDecoration(getActivity(), ContextCompat.getDrawable(view.getContext(), R.drawable.recycler_view_line_divider_styled), getResources().getDimensionPixelSize(R.dimen.standard_start_margin), getResources().getDimensionPixelSize(R.dimen.standard_end_margin), true);
        recyclerView.addItemDecoration(itemDecoration);

        // The adapter is created once and reused across view recreations, and it receives
        // showActionBar through setHideMVPTitle only at creation, so a later change of
        // showActionBar does not reach an existing adapter.
        if(adapter == null)
        {
            adapter = new GetHelpAdapter(getActivity(), this.items, this);
            ((GetHelpAdapter)adapter).setHideMVPTitle(showActionBar);
        }

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Both casts need the host to be an AppCompatActivity; otherwise the toolbar container is
        // removed from the layout.
        if(showActionBar)
        {
            toolbar = view.findViewById(R.id.toolbar);

            // Activate the Toolbar
            ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);

            // Display a back button on the toolbar
            ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        else
            view.findViewById(R.id.toolbar_view).setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onRequestSuccess(final StringResponse response)
    {
        super.onRequestSuccess(response);

        isDataLoaded = true;
        // A value counts as found only when it is non-null and non-empty, so an empty value takes
        // the same error path as a failed request.
        isDataFound = response.getValue() != null && !response.getValue().isEmpty();
        adapter.setDataLoaded(isDataLoaded);
        adapter.setDataFound(isDataFound);

        // A fresh list replaces the one holding the LOADING cell, so that cell never survives into
        // the result.
        items = new ArrayList<>();

        if(isDataFound)
        {
            contactUrl = response.getValue();
            items = getAdapterItems();
        }
        else
        {
            setupErrorInformation();
            items.add(new GetHelpCell(CellType.EMPTY));
        }

        // The adapter gets a copy, so later reassignment of items cannot change its contents.
        adapter.setItems(new ArrayList<>(items));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestFailure(final StringResponse response)
    {
        super.onRequestFailure(response);

        // A failure is shown like an empty value, as loaded but not found, with the same EMPTY
        // cell and retry button.
        isDataFound = false;
        isDataLoaded = true;
        adapter.setDataLoaded(isDataLoaded);
        adapter.setDataFound(isDataFound);

        items = new ArrayList<>();
        setupErrorInformation();
        items.add(new GetHelpCell(CellType.EMPTY));

        adapter.setItems(new ArrayList<>(items));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadData()
    {
        // Guards against resending once data has loaded; within this class only onRetryClicked
        // clears the flag again.
        if(!isDataLoaded)
        {
            isDataFound = false;
            items = new ArrayList<>();
            // A single LOADING cell fills the list while the request is in flight; unlike the
            // result paths, items itself is passed to the adapter here, not a copy.
            items.add(new GetHelpCell(CellType.LOADING));
            adapter.setDataFound(isDataFound);
            adapter.setDataLoaded(isDataLoaded);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();

            // The URL is the string-values endpoint with a key query parameter holding the
            // assistant key, built as "<endpoint>?key=<key>".
            BaseRequest request = new BaseRequest("MyAlriZo", String.format("%s?key=%s", Urls.McAppUrl.Companion.get(Urls.McAppUrl.GET_STRING_VALUES),
                    Urls.ValuesStringKey.Companion.get(Urls.ValuesStringKey.ONLINE_SERVICES_ASSISTANT)), "GET", false);

            // A new DataHelper is made for each load, and this fragment is passed as the receiver
            // of its success and failure callbacks.
            dataHelper = new DataHelper<>(getContext(), StringResponse.class, request, this, getDeviceId());
            dataHelper.attemptRequest();
        }
    }
    //endregion

    //region Methods for the Adapter's Item Click Listener
    @Override
    public void onClick(final GetHelpCell item, final int position)
    {
        switch(item.getCellType())
        {
            case ITEM:
                // Titles are compared against the same resources used in getAdapterItems. The
                // first four entries open fixed website addresses from Urls; only the last one
                // uses contactUrl from the server response.
                if (item.getTitle().equals(getStringResource(R.string.fragment_profile_contact_us_contact_mayo_clinic_arizona)))
                    openCustomTab(getStringResource(R.string.fragment_profile_contact_us_contact_mayo_clinic_arizona), Urls.WebsiteUrl.Companion.get(Urls.WebsiteUrl.CONTACT_ARIZONA));
                else if (item.getTitle().equals(getStringResource(R.string.fragment_profile_contact_us_contact_mayo_clinic_florida)))
                    openCustomTab(getStringResource(R.string.fragment_profile_contact_us_contact_mayo_clinic_florida), Urls.WebsiteUrl.Companion.get(Urls.WebsiteUrl.CONTACT_FLORIDA));
                else if(item.getTitle().equals(getStringResource(R.string.fragment_profile_contact_us_contact_mayo_clinic_minnesota)))
                    openCustomTab(getStringResource(R.string.fragment_profile_contact_us_contact_mayo_clinic_minnesota), Urls.WebsiteUrl.Companion.get(Urls.WebsiteUrl.CONTACT_MINNESOTA));
                else if(item.getTitle().equals(getStringResource(R.string.fragment_profile_contact_us_contact_mayo_clinic_mchs)))
                    openCustomTab(getStringResource(R.string.fragment_profile_contact_us_contact_mayo_clinic_mchs), Urls.WebsiteUrl.Companion.get(Urls.WebsiteUrl.CONTACT_MCHS));
                else if(item.getTitle().equals(getStringResource(R.string.fragment_profile_contact_us_contact_mayo_clinic_mcosa)))
                    openCustomTab(getStringResource(R.string.fragment_profile_contact_us_contact_mayo_clinic_mcosa), contactUrl);
                break;
            default:
                break;
        }
    }
    //endregion

    public final void openCustomTab(final String title, final String url)
    {
        // Skips the launch while the fragment has no context, since launchUrl needs one.
        if(getContext() != null)
        {
            // The tab hides its URL bar while the page scrolls and shows the page title in its
            // toolbar.
            final CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                    .enableUrlBarHiding()
                    .setShowTitle(true)
                    .build();
            customTabsIntent.launchUrl(getContext(), Uri.parse(url));
        }
    }
}
