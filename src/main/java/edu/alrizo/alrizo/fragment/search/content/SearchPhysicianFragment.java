/*
 * Shows a physician's profile as one list: a header cell with title, departments, location name
 * and image, followed by optional sections for interests, education and certifications. The
 * education, location and certification data live in three fields. They are filled from fragment
 * arguments in onCreate, from saved state in onActivityCreated, or from a successful content
 * response. They are written back to saved state under the same three keys. Each of those entry
 * points rebuilds the inherited cells list through getAdapterItems, and onRequestSuccess also
 * pushes the new list into the adapter.
 */
package edu.alrizo.alrizo.fragment.search.content;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrizo.patient.R;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.adapter.recycler.search.SearchPhysicianAdapter;
import edu.alrizo.alrizo.model.Certification;
import edu.alrizo.alrizo.model.Education;
import edu.alrizo.alrizo.model.Location;
import edu.alrizo.alrizo.model.cell.search.SearchPhysicianCell;
import edu.alrizo.alrizo.model.response.ContentResponse;
import edu.alrizo.alrizo.utility.Screen;
import edu.alrizo.alrizo.view.RecyclerViewDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SearchPhysicianFragment extends SearchContentFragment {
    /**
     * A null or empty list leaves the education section out of the built cells.
     */
    public List<Education> educations;
    /**
     * Only its name is used, in the header cell; when null the header gets an empty location
     * string.
     */
    public Location location;
    public List<Certification> certifications;

    @Override
    public void onRequestFailure(final ContentResponse result) {
        super.onRequestFailure(result);
        // Clearing the three fields means any later rebuild drops education, certifications and
        // the location name.
        educations = null;
        location = null;
        certifications = null;
    }

    @Override
    public void onRequestSuccess(final ContentResponse result) {
        super.onRequestSuccess(result);
        // A null result leaves the previous data and list untouched; a non-null result is assumed
        // to carry content.
        if (result != null) {
            educations = result.getContent().getEducation();
            location = result.getContent().getLocation();
            certifications = result.getContent().getCertifications();

            // The inherited cells reference is replaced, so the adapter has to be handed the new
            // list and told the whole data set changed.
            cells = getAdapterItems();
            adapter.setItems(cells);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds cells in display order: header, then interests, education and certifications. Each
     * section is added only when it has entries, and each starts with a list header cell. With no
     * page, the header gets empty strings and interests are skipped, but the header cell is still
     * added, so the result is never empty.
     */
    @NonNull
    private List<BaseCell> getAdapterItems() {
        final List<BaseCell> cells = new ArrayList<>();
        final String title = page != null ? page.getContentElementForType("TITLE") : "";
        final String departments = page != null ? page.getContentElementForType("DEPARTMENT") : "";
        final String locations = location != null ? location.getName() : "";
        final String imageUrl = page != null ? page.getImageUrlForType("DAILYCONTENTITEMIMAGEURL") : "";

        // Add header
        cells.add(new SearchPhysicianCell(CellType.SEARCH_HEADER, title, departments, locations, imageUrl));

        // Add interests
        final List<String> interests = page != null ? page.getAllContentElementForType("INTEREST") : new ArrayList<>();
        if (!interests.isEmpty()) {
            cells.add(new SearchPhysicianCell(CellType.SEARCH_LIST_HEADER, getString(R.string.fragment_search_physician_interests)));

            for (final String interest : interests) {
                cells.add(new SearchPhysicianCell(CellType.SEARCH_LIST_ITEM, interest));
            }
        }

        // Add education
        if (educations != null && !educations.isEmpty()) {
            cells.add(new SearchPhysicianCell(CellType.SEARCH_LIST_HEADER, getString(R.string.fragment_search_physician_education)));

            for (final Education education : educations) {
                // Joins degree and emphasis with a hyphen when an emphasis is present. For
                // example, degree MD with emphasis Cardiology gives MD-Cardiology, while a null or
                // empty emphasis gives just MD.
                final String degreeText = education.getEmphasis() != null && !education.getEmphasis().isEmpty() ? education.getDegree() + "-" + education.getEmphasis() : education.getDegree();
                cells.add(new SearchPhysicianCell(CellType.SEARCH_LIST_ITEM, degreeText, education.getInstitution()));
            }
        }

        // Add certifications
        if (certifications != null && !certifications.isEmpty()) {
            cells.add(new SearchPhysicianCell(CellType.SEARCH_LIST_HEADER, getString(R.string.fragment_search_physician_certifications)));

            for (final Certification certification : certifications) {
                cells.add(new SearchPhysicianCell(CellType.SEARCH_LIST_ITEM, certification.getType(), certification.getInstitution()));
            }
        }

        return cells;
    }

    @Override
    public String getAnalyticsScreenName() {
        return getTrackingString(R.string.screen_name_search_staff);
    }

    @Override
    public void loadData() {
        super.loadData();

        // Skipped while recyclerView has not yet been set by onCreateView.
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores only when isDataLoaded is set and saved state exists; onCreate runs first, so
        // these values replace any taken from the arguments.
        if (isDataLoaded && savedInstanceState != null) {
            certifications = savedInstanceState.getParcelableArrayList("CERTIFICATION");
            educations = savedInstanceState.getParcelableArrayList("EDUCATION");
            location = savedInstanceState.getParcelable("LOCATION");

            if (isDataLoaded) {
                cells = getAdapterItems();
                // Set without checking for sections, since the header cell alone makes the list
                // non-empty.
                isDataFound = true;
            }
        }

        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        final Bundle bundle = getArguments();
        if (bundle != null) {
            certifications = bundle.getParcelableArrayList("CERTIFICATION");
            educations = bundle.getParcelableArrayList("EDUCATION");
            location = bundle.getParcelable("LOCATION");

            if (isDataLoaded) {
                // Cells are rebuilt from the arguments only if data is already marked loaded;
                // otherwise the fields just wait for a response.
                cells = getAdapterItems();
                isDataFound = true;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_search_physician, menu);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_search_physician, container, false);

        // Setup the action bar
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = view.findViewById(R.id.recycler_view);
        // An adapter kept from an earlier view is reused rather than rebuilt with the current
        // cells.
        if (adapter == null) {
            adapter = new SearchPhysicianAdapter(getActivity(), cells);
        }

        final Drawable dividerDrawable = ContextCompat.getDrawable(view.getContext(), R.drawable.recycler_view_horizontal_line_divider_light);
        final int dividerMargin = getResources().getDimensionPixelSize(R.dimen.standard_start_margin);
        final int dividerMarginLeft = getResources().getDimensionPixelSize(R.dimen.standard_end_margin);
        final RecyclerViewDividerItemDecoration dividerItemDecoration = new RecyclerViewDividerItemDecoration(getActivity(), dividerDrawable, dividerMargin, dividerMarginLeft);
        recyclerView.addItemDecoration(dividerItemDecoration);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setEnabled(false);
        recyclerView.setVisibility(View.VISIBLE);

        // On tablets whose smallest width is under 700 dp, the layout's maximum width is capped at
        // that width in pixels. For example, 600 dp at density 2.0 gives 1200 px; at 700 dp or
        // more no cap is set.
        if (getResources().getBoolean(R.bool.isTablet)) {
            final ConstraintLayout layout = view.findViewById(R.id.fragment_search_physician_layout);
            if (layout != null) {
                final int width = Screen.getSmallestWidthInDp(layout.getContext());
                if (width < 700) {
                    final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layout.getLayoutParams();
                    params.matchConstraintMaxWidth = (int) Math.floor(Screen.pxFromDp(layout.getContext(), width));
                }
            }
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // Each value is saved only when present, under the keys onCreate and onActivityCreated
        // read. The lists are copied into ArrayList because Bundle stores parcelable lists only in
        // that type.
        if (certifications != null) {
            bundle.putParcelableArrayList("CERTIFICATION", new ArrayList<>(certifications));
        }

        if (educations != null) {
            bundle.putParcelableArrayList("EDUCATION", new ArrayList<>(educations));
        }

        if (location != null) {
            bundle.putParcelable("LOCATION", location);
        }
    }
}
