/*
 * Shows the sections passed in through the fragment arguments as a list and returns the one the
 * user picks. onCreate reads the section list. loadData wraps each section in a cell and pushes
 * the cells into the adapter. onClick puts the chosen section into a result intent and finishes
 * the host activity. The sections and cells fields carry the data between these steps.
 */
package edu.alrizo.alrizo.fragment.search.content;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrizo.patient.R;

import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.adapter.recycler.search.SearchSyndicatedSectionsAdapter;
import edu.alrizo.alrizo.fragment.base.authentication.BaseUnauthenticatedFragment;
import edu.alrizo.alrizo.model.AnalyticsKeyValueIntString;
import edu.alrizo.alrizo.model.KeyValueStringString;
import edu.alrizo.alrizo.model.cell.search.SearchSyndicatedSectionCell;
import edu.alrizo.alrizo.view.RecyclerViewDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SearchSyndicatedSectionsFragment extends BaseUnauthenticatedFragment implements RecyclerViewAdapter.ItemClickListener<SearchSyndicatedSectionCell> {

    /**
     * Replaced in onCreate by the list stored under SECTIONS, which can be null when that key is
     * missing; convertToCells accepts a null list.
     */
    public List<KeyValueStringString> sections;
    public List<SearchSyndicatedSectionCell> cells;

    /**
     * Both lists start empty, so the adapter built in onCreateView gets a non-null list before any
     * data has been converted.
     */
    public SearchSyndicatedSectionsFragment() {
        // Required empty public constructor
        sections = new ArrayList<>();
        cells = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        if (arguments != null) {
            // Any list set on the fragment before onCreate is overwritten here when arguments
            // exist.
            this.sections = arguments.getParcelableArrayList("SECTIONS");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_recycler_view_base, container, false);

        // Create recycler view
        this.recyclerView = layout.findViewById(R.id.recycler_view);

        // The adapter outlives view recreation, so it is built only the first time. Later data
        // reaches it through setItems in loadData, not through the cells list passed here.
        if (this.adapter == null) {
            this.adapter = new SearchSyndicatedSectionsAdapter(getActivity(), cells, this);

        }

        // The divider drawable is inset by the standard start and end margins, so lines do not run
        // edge to edge.
        RecyclerViewDividerItemDecoration dividerItemDecoration = new RecyclerViewDividerItemDecoration(getActivity(), ContextCompat.getDrawable(layout.getContext(), R.drawable.recycler_view_line_divider_styled), getResources().getDimensionPixelSize(R.dimen.standard_start_margin), getResources().getDimensionPixelSize(R.dimen.standard_end_margin));
        this.recyclerView.addItemDecoration(dividerItemDecoration);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(this.adapter);

        toolbar = layout.findViewById(R.id.toolbar);
        toolbar.setTitle("Sections");

        ((AppCompatActivity)layout.getContext()).setSupportActionBar(toolbar);

        // The up indicator is replaced by a close icon tinted with the link colour; SRC_ATOP keeps
        // the icon's shape and swaps only its colour.
        Drawable upArrow = ContextCompat.getDrawable(requireContext(), R.drawable.ic_close_black_24dp);
        upArrow.setColorFilter(ContextCompat.getColor(requireContext(), R.color.action_link_text_color), PorterDuff.Mode.SRC_ATOP);
        ((AppCompatActivity)layout.getContext()).getSupportActionBar().setHomeAsUpIndicator(upArrow);
        ((AppCompatActivity)layout.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return layout;
    }

    @Override
    public String getAnalyticsPage() {
        return "syndicated sections";
    }

    @Override
    public String getAnalyticsScreenName() {
        return this.getTrackingString(R.string.screen_name_search_sections);
    }

    @Override
    public void loadData() {
        // Rebuilds the cells from the current sections on each call. It then gives the adapter the
        // found and loaded flags with the new list and forces a full redraw.
        super.loadData();

        this.cells = new ArrayList<>();

        this.cells = convertToCells(this.sections);

        // Update the adapter and data
        this.adapter.setDataFound(this.isDataFound);
        this.adapter.setDataLoaded(this.isDataLoaded);
        this.adapter.setItems(this.cells);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Returns a new list holding one cell per section, in the same order. A null or empty input
     * gives an empty list, so the adapter shows no rows.
     */
    private List<SearchSyndicatedSectionCell> convertToCells(List<KeyValueStringString> sections) {
        List<SearchSyndicatedSectionCell> cells = new ArrayList<>();

        if (sections != null && sections.size() > 0) {
            for (KeyValueStringString section : sections) {
                cells.add(new SearchSyndicatedSectionCell(section));
            }
        }

        return cells;
    }

    @Override
    public void onClick(SearchSyndicatedSectionCell item, int position) {
        // Only ITEM cells carry a selectable section; a tap on any other cell type is ignored and
        // the screen stays open.
        if (item != null) {

            if (item.getCellType() == CellType.ITEM) {
                // Put the selection in the result
                Intent resultIntent = new Intent();
                // The caller reads the choice from the result under SELECTED_SECTION, and
                // RESULT_OK marks that a section was picked.
                resultIntent.putExtra("SELECTED_SECTION", item.getSection());
                getActivity().setResult(Activity.RESULT_OK, resultIntent);

                // Close the activity
                getActivity().finish();
            }
        }
    }

    @Override
    public void logAnalyticsPageView() {
        // Page views from this screen are logged with a single parameter that pairs key 1 with
        // Search.
        ArrayList<AnalyticsKeyValueIntString> parameters = new ArrayList<>();
        parameters.add(new AnalyticsKeyValueIntString(1, "Search"));
        logAnalyticsPageView(parameters);
    }
}
