package edu.alrizo.alrizo.fragment.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrizo.patient.R;

import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.adapter.recycler.profile.AboutAdapter;
import edu.alrizo.alrizo.fragment.base.BaseFragment;
import edu.alrizo.alrizo.model.AnalyticsKeyValueIntString;
import edu.alrizo.alrizo.model.cell.profile.AboutCell;
import edu.alrizo.alrizo.view.RecyclerViewDividerItemDecoration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AboutFragment extends BaseFragment<MobileResponse<?>> implements RecyclerViewAdapter.ItemClickListener<AboutCell>
{
    /**
     * Cells currently backing the list; it starts empty so the adapter created in onCreateView has
     * a list before loadData fills it.
     */
    public List<AboutCell> items;

    public AboutFragment()
    {
        items = new ArrayList<>();
    }

    //region Private Helpers
    private List<AboutCell> getAdapterItems()
    {
        // Order of adds is display order. The extra "about the app" header is added only when no
        // action bar is shown, so the screen still has a title while the toolbar is hidden.
        List<AboutCell> tempCells = new ArrayList<>();

        // Version Info
        if(!showActionBar)
            tempCells.add(new AboutCell(CellType.HEADER, getStringResource(R.string.fragment_about_about_the_app), true, false));
        tempCells.add(new AboutCell(CellType.HEADER, getStringResource(R.string.fragment_about_version_title), false, true));
        // Version and build are literal strings, not read from package info, so they change only
        // when edited here.
        tempCells.add(new AboutCell(CellType.DOUBLE_STRING, getStringResource(R.string.fragment_about_version), "14.0", "", true, true));
        tempCells.add(new AboutCell(CellType.DOUBLE_STRING, getStringResource(R.string.fragment_about_build), String.format("%s", "20250930"), String.format("%s", "20250930"), true, true));

        // Legal Policies
        tempCells.add(new AboutCell(CellType.HEADER, getStringResource(R.string.fragment_about_legal_section_title), false, true));
        // These three ITEM cells are the only ones onClick acts on, and their titles are the keys
        // it compares against, so both places read the same string resources.
        tempCells.add(new AboutCell(CellType.ITEM, false, getStringResource(R.string.fragment_about_end_user_license_agreement)));
        tempCells.add(new AboutCell(CellType.ITEM, false, getStringResource(R.string.fragment_about_privacy_notice)));
        tempCells.add(new AboutCell(CellType.ITEM, true, getStringResource(R.string.fragment_about_notice_of_nondiscrimination)));

        // Copyright Info
        tempCells.add(new AboutCell(CellType.DOUBLE_STRING, getStringResource(R.string.fragment_about_copyright), getStringResource(R.string.fragment_about_copyright_value, Calendar.getInstance().get(Calendar.YEAR)), "", false, false));

        // Third-Party Libraries
        tempCells.add(new AboutCell(CellType.HEADER, getString(R.string.fragment_about_libraries_section_title), false, true));
        // The library version is a literal string, like the app version above.
        tempCells.add(new AboutCell(CellType.DOUBLE_STRING, getStringResource(R.string.fragment_about_epic_library_label), "11.5.1", "", true, false));

        return tempCells;
    }
    //endregion

    @Override
    public void onClick(final AboutCell item, final int position)
    {
        // Only ITEM cells react; HEADER and DOUBLE_STRING rows fall to default and do nothing.
        switch(item.getCellType())
        {
            case ITEM:
                // Matching on the title rather than the position keeps working when the optional
                // top header shifts every index by one; a title matching none of the three does
                // nothing.
                if (item.getTitle().equals(getStringResource(R.string.fragment_about_end_user_license_agreement)))
                {
                    // Each branch opens its page first and then logs its own screen name for
                    // analytics.
                    openUrl(Urls.WebsiteUrl.Companion.get(Urls.WebsiteUrl.TERMS_OF_USE));
                    trackView(getTrackingString(R.string.screen_name_profile_end_user_license_agreement));
                }
                else if (item.getTitle().equals(getStringResource(R.string.fragment_about_privacy_notice)))
                {
                    openUrl(Urls.WebsiteUrl.Companion.get(Urls.WebsiteUrl.PRIVACY_POLICY));
                    trackView(getTrackingString(R.string.screen_name_profile_privacy_notice));
                }
                else if(item.getTitle().equals(getStringResource(R.string.fragment_about_notice_of_nondiscrimination)))
                {
                    openUrl(Urls.WebsiteUrl.Companion.get(Urls.WebsiteUrl.NOTICE_OF_NONDISCRIMINATION));
                    trackView(getTrackingString(R.string.screen_name_profile_notice_of_discrimination));
                }

                break;
            default:
                break;
        }
    }

    //region Private Helpers
    public final void openUrl(final String url)
    {
        // The URL goes to whatever app handles ACTION_VIEW; startActivity throws
        // ActivityNotFoundException if no app can open it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        startActivity(browserIntent);
    }
    //endregion

    //region Abstract Method Implementations
    @Override
    public void logAnalyticsPageView()
    {
        // Tags the page view with key 1 set to "Profile", the same pair the other screens in this
        // package send.
        final List<AnalyticsKeyValueIntString> keyValuePairs = new ArrayList<>();
        keyValuePairs.add(new AnalyticsKeyValueIntString(1, "Profile"));
        logAnalyticsPageView(keyValuePairs);
    }

    @Override
    public String getAnalyticsPage()
    {
        return "about";
    }

    @Override
    public String getAnalyticsScreenName()
    {
        return getTrackingString(R.string.screen_name_profile_about);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Uses the shared recycler layout, which also holds the toolbar container hidden below
        // when no action bar is wanted.
        View view = inflater.inflate(R.layout.fragment_recycler_view_base, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);

        RecyclerViewDividerItemDecoration itemDecoration = new RecyclerViewDividerItemDecoration(getActivity(), ContextCompat.getDrawable(view.getContext(), R.drawable.recycler_view_line_divider_styled), getResources().getDimensionPixelSize(R.dimen.standard_start_margin), getResources().getDimensionPixelSize(R.dimen.standard_end_margin), true);
        recyclerView.addItemDecoration(itemDecoration);

        // The adapter outlives the view: it is built only on the first onCreateView, so a
        // recreated view reattaches the same adapter with its current items.
        if(adapter == null)
            adapter = new AboutAdapter(getActivity(), this.items, this);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Both casts need the host to be an AppCompatActivity, and the up button is enabled only
        // after setSupportActionBar has installed this toolbar.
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
    public void loadData()
    {
        items = getAdapterItems();
        adapter.setItems(new ArrayList<>(items));
        adapter.notifyDataSetChanged();
    }
    //endregion
}
