/*
 * Loads the patient's list of letters into a RecyclerView and opens a single letter when its row
 * is tapped. loadData shows a LOADING cell and sends the LETTERS_LIST request. The success or
 * failure callbacks then replace the cells with one cell per letter, a no-data cell or an error
 * cell. Rows line up by index with the letters list, which lets onClick and onActivityResult work
 * from the row position. When a letter is opened with READ_LETTER, the returned letter's read flag
 * is copied back into the matching row.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrizo.patient.R;

import edu.alrizo.library.datahelper.DataHelper;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.RequestCode;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.activity.patient.LetterActivity;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.adapter.recycler.patient.LettersAdapter;
import edu.alrizo.alrizo.control.SwipeToRefreshLayout;
import edu.alrizo.alrizo.fragment.base.authentication.BaseAuthenticatedPatientFragment;
import edu.alrizo.alrizo.model.AnalyticsKeyValueIntString;
import edu.alrizo.alrizo.model.cell.patient.LettersCell;
import edu.alrizo.alrizo.model.patient.Letter;
import edu.alrizo.alrizo.model.response.patient.LettersResponse;
import edu.alrizo.alrizo.view.RecyclerViewDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class LettersFragment extends BaseAuthenticatedPatientFragment<LettersResponse> implements RecyclerViewAdapter.ItemClickListener<LettersCell> {

    /**
     * This list comes straight from the last successful response. Its order must match cells,
     * because positions index into both.
     */
    public List<Letter> letters = new ArrayList<>();
    public List<LettersCell> cells = new ArrayList<>();

    /**
     * Called when an item is clicked on the {@link RecyclerView}
     * Will navigate the user to the appropriate location based on what the user clicked
     *
     * @param item Model data describing the cell being clicked
     */
    @Override
    public void onClick(LettersCell item, int position) {

        // Only LETTER cells open a letter. letters.get(position) relies on buildCells having made
        // exactly one cell per letter in the same order.
        if (item != null && item.getCellType() == CellType.LETTER) {
            Intent intent = new Intent(getActivity(), LetterActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("LETTER", letters.get(position));
            intent.putExtras(bundle);
            // READ_LETTER is the request code that onActivityResult checks to apply the returned
            // read flag.
            startActivityForResult(intent, RequestCode.READ_LETTER);
        }
    }

    @Override
    public void onRequestFailure(LettersResponse lettersResponse) {
        super.onRequestFailure(lettersResponse);

        isDataFound = false;
        isDataLoaded = true;

        // Any failure is reported as a technical error before the empty cell is set up.
        trackTechnicalError(getTrackingString(R.string.screen_name_health_record_letter), getStringResource(R.string.fragment_patient_letters_error_retrieving_title_text));

        // A minor-proxy error gets its own empty-cell message with the letter icon; every other
        // failure gets the generic retry cell.
        if (isMinorProxyError(lettersResponse)) {
            setupMinorProxyErrorInformation(R.drawable.alrizo_universal_profile_icon_feedback_letter);
        } else {
            setupErrorInformation();
        }

        // A single EMPTY cell stands for the whole failed list, and the adapter receives a copy of
        // it.
        cells = new ArrayList<>();
        cells.add(new LettersCell(CellType.EMPTY));
        adapter.setDataLoaded(isDataLoaded);
        adapter.setDataFound(isDataFound);
        adapter.setItems(new ArrayList<>(cells));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestSuccess(final LettersResponse lettersResponse) {
        super.onRequestSuccess(lettersResponse);

        // Only a null response or a null list counts as a failure. An empty list is a success with
        // no data.
        if (lettersResponse == null || lettersResponse.getLetters() == null) {
            onRequestFailure(lettersResponse);
            return;
        }

        isDataLoaded = true;
        // For example, 3 letters give isDataFound true and 3 LETTER cells, while 0 letters give
        // the no-data cell instead.
        isDataFound = (lettersResponse.getLetters() != null && lettersResponse.getLetters().size() != 0);

        letters = lettersResponse.getLetters();

        cells = new ArrayList<>();

        if (isDataFound) {
            // buildCells replaces the empty list above. Only the no-data branch adds to that list.
            cells = buildCells(letters);
        } else {
            // Build the no data found cell to be placed in the recycler view
            setupNoDataInformation();
            cells.add(new LettersCell(CellType.EMPTY));
        }

        adapter.setDataLoaded(isDataLoaded);
        adapter.setDataFound(isDataFound);
        // Pull-to-refresh is turned on only when letters are listed, so an empty or error screen
        // can only be retried through its button.
        swipeRefreshLayout.setEnabled(isDataFound);
        adapter.setItems(new ArrayList<>(cells));
        adapter.notifyDataSetChanged();

    }

    private List<LettersCell> buildCells(List<Letter> letters) {
        List<LettersCell> cells = new ArrayList<>();

        // A null or empty input gives an empty list rather than null.
        if (letters != null && letters.size() > 0) {
            for (Letter letter : letters) {
                cells.add(new LettersCell(letter));
            }
        }

        return cells;
    }

    private void onRetryClick(View view) {

        // Unlike the letter detail screen, no flag is cleared here before calling loadData.
        loadData();
    }

    /**
     * Builds the appropriate information to alert the user that
     * an error occurred retrieving the letters.
     */
    private void setupErrorInformation() {
        adapter.setEmptyCellProperties(
                getStringResource(R.string.fragment_patient_letters_error_retrieving_title_text),
                null,
                null,
                R.drawable.alrizo_universal_profile_icon_feedback_letter,
                getStringResource(R.string.retry),
                view -> onRetryClick(view));
    }

    /**
     * Setup the specific properties needed to display the no results returned cell.
     */
    private void setupNoDataInformation() {
        // The no-data cell passes null for the button text and handler, so it shows no retry
        // button.
        adapter.setEmptyCellProperties(
                getStringResource(R.string.fragment_patient_letters_no_data_found_title_text),
                getStringResource(R.string.fragment_patient_letters_no_data_found_subtitle_label),
                getStringResource(R.string.fragment_patient_letters_no_data_found_subtitle_message),
                R.drawable.alrizo_universal_profile_icon_feedback_letter,
                null,
                null);
    }

    @Override
    public String getAnalyticsPage() {
        return "letters";
    }

    @Override
    public String getAnalyticsScreenName() {
        return getTrackingString(R.string.screen_name_health_record_letter);
    }

    @Override
    public void loadData() {
        super.loadData();

        // The list request is built with the LETTERS_LIST URL and an empty second argument.
        request = getEmrRequest(Urls.McAppUrl.Companion.get(Urls.McAppUrl.LETTERS_LIST), "");
        dataHelper = new DataHelper<>(getActivity(), LettersResponse.class, request, this, getUserName(), getPassword(), getAzureAccessToken(), getDeviceId());

        isDataFound = false;
        isDataLoaded = false;
        cells = new ArrayList<>();
        cells.add(new LettersCell(CellType.LOADING));
        adapter.setDataFound(isDataFound);
        adapter.setDataLoaded(isDataLoaded);
        adapter.setItems(cells);
        // Swiping is disabled while loading, so a second request cannot start before this one
        // finishes.
        swipeRefreshLayout.setEnabled(false);
        // isDataLoaded was just set to false, so this stops the refresh spinner that a swipe
        // started; the LOADING cell shows progress instead.
        swipeRefreshLayout.setRefreshing(isDataLoaded);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCode.READ_LETTER) {
            // position stays -1 when no loaded letter has the returned letter's id, so nothing is
            // updated.
            int position = -1;
            // The result is used only when it is OK and carries a non-null "LETTER" parcelable, as
            // LetterFragment.onBackPressed sets it.
            if (resultCode == Activity.RESULT_OK && getActivity() != null && data != null && data.getExtras() != null && data.getExtras().getParcelable("LETTER") != null) {
                Letter letter = data.getExtras().getParcelable("LETTER");
                if (letter != null) {
                    for (Letter l : letters) {
                        // Letters are matched by id, because the returned object is a separate
                        // parcelled copy and not one of the instances in the list.
                        if (l.getId().equals(letter.getId())) {
                            position = letters.indexOf(l);
                        }
                    }
                    if (position >= 0) {
                        // Only the read flag is copied over, and only that row is redrawn, so the
                        // rest of the list is not rebuilt.
                        letters.get(position).setRead(letter.isRead());
                        LettersCell cell = ((LettersAdapter) adapter).getItem(position);
                        adapter.notifyItemChanged(position);
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_swipe_to_refresh_recycler_view_base_with_collapsing_toolbar,
                container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        if (adapter == null) {
            // The adapter is created once, with this fragment as its click listener, and reused
            // when the view is created again.
            adapter = new LettersAdapter(getActivity(), cells, isDataLoaded, isDataFound, this);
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

        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = (SwipeToRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // The refresh gesture starts out enabled only when data was already found, and each
        // refresh calls loadData again.
        swipeRefreshLayout.setEnabled(isDataFound);
        swipeRefreshLayout.setOnRefreshListener(() -> loadData());

        // Setup the toolbar
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_textview);
        ((AppCompatActivity) view.getContext()).setTitle(null);
        title.setText(R.string.activity_patient_letters);

        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);

        // The up arrow is shown only when showActionBar is set.
        if(showActionBar) {
            ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        return view;
    }

}
