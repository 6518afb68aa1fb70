/*
 * Shows the signed-in user's favorite items in a list, loads them from a web service, opens the
 * matching detail screen when one is tapped, and removes one when it is swiped left. loadData puts
 * a single LOADING cell in the adapter and starts a DataHelper request with this fragment as
 * listener. onRequestSuccess then shows one cell per item, or a single EMPTY cell when the list is
 * empty. onRequestFailure shows an EMPTY cell set up as an error with a retry button that calls
 * loadData again. A swipe calls removeFavorite, whose request listener reloads the list through
 * loadData when the request ends. The inherited adapter, dataHelper and isDataLoaded/isDataFound
 * fields are shared by these paths, and dataHelper is replaced on each request.
 */
package edu.alrizo.alrizo.fragment.today;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrizo.patient.R;

import edu.alrizo.library.datahelper.DataHelper;
import edu.alrizo.library.interfaces.WebServiceRequestListener;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.activity.today.TodayDefaultActivity;
import edu.alrizo.alrizo.activity.today.TodayQuoteActivity;
import edu.alrizo.alrizo.activity.today.TodayQuoteHtmlActivity;
import edu.alrizo.alrizo.activity.today.TodayTextOverImageActivity;
import edu.alrizo.alrizo.activity.today.TodayTipActivity;
import edu.alrizo.alrizo.activity.today.TodayVideoActivity;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.adapter.recycler.today.FavoritesAdapter;
import edu.alrizo.alrizo.fragment.base.authentication.BaseAuthenticatedFragment;
import edu.alrizo.alrizo.fragment.content.ContentType;
import edu.alrizo.alrizo.model.AnalyticsKeyValueIntString;
import edu.alrizo.alrizo.model.cell.today.FavoritesCell;
import edu.alrizo.alrizo.model.daily.PackageItem;
import edu.alrizo.alrizo.model.request.daily.FavoritesListRequest;
import edu.alrizo.alrizo.model.request.daily.FavoritesUpdateRequest;
import edu.alrizo.alrizo.model.response.FavoritesResponse;
import edu.alrizo.alrizo.view.RecyclerViewDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ItemClickListener so the FavoritesAdapter built in onCreateView can report taps on
 * rows to onClick.
 */
public class FavoritesFragment extends BaseAuthenticatedFragment<FavoritesResponse> implements RecyclerViewAdapter.ItemClickListener<PackageItem> {
    public List<PackageItem> packageItems = new ArrayList<>();
    /**
     * Cells last built for the list; success and failure hand the adapter a copy of this list,
     * while loadData hands it the list itself.
     */
    public List<FavoritesCell> favoritesCells = new ArrayList<>();

    @Override
    public void onClick(PackageItem packageItem, int position) {
        // With no attached activity no Intent can be built, so the tap is ignored before the click
        // guard is set.
        if (getActivity() == null || packageItem == null || getActivity() == null) {
            return;
        }

        // isHandlingClick blocks a second tap from starting a second screen while the first is
        // still opening. It is set here and cleared only where no screen is started (an unknown
        // type, the default branch), so any reset after the opened screen returns happens outside
        // this class.
        if (isHandlingClick) {
            return;
        }

        isHandlingClick = true;

        // ContentType.valueOf throws IllegalArgumentException if the type string matches no
        // constant, and NullPointerException if it is null. A type the server sends that the app
        // doesn't know releases the guard and returns, as the default branch does.
        ContentType contentType;
        try {
            contentType = ContentType.valueOf(packageItem.getType());
        } catch (IllegalArgumentException | NullPointerException e) {
            isHandlingClick = false;
            return;
        }

        // Several server types share a screen, e.g. both VIDEO and RECIPEVIDEO open
        // TodayVideoActivity.
        switch (contentType) {
            case NEWS:
            case RECIPE:
            case FEATURED:
            case ARTICLE:
                // the item decides whether it opens in the text-over-image layout or the default one
                if (packageItem.shouldUseNonDefaultDisplay()) {
                    startItemActivity(new Intent(getActivity(), TodayTextOverImageActivity.class),
                            packageItem);
                } else {
                    startItemActivity(new Intent(getActivity(), TodayDefaultActivity.class),
                            packageItem);
                }
                break;
            case QUOTE:
                startItemActivity(new Intent(getActivity(), TodayQuoteActivity.class), packageItem);
                break;
            case QUOTEHTML:
                startItemActivity(new Intent(getActivity(), TodayQuoteHtmlActivity.class), packageItem);
                break;
            case RECIPEVIDEO:
            case VIDEO:
                startItemActivity(new Intent(getActivity(), TodayVideoActivity.class), packageItem);
                break;
            case TIP:
                startItemActivity(new Intent(getActivity(), TodayTipActivity.class), packageItem);
                break;
            default:
                isHandlingClick = false;
                break;
        }
    }

    @Override
    public String getAnalyticsPage() {
        return "favorites";
    }

    @Override
    public String getAnalyticsScreenName() {
        return getTrackingString(R.string.screen_name_today_favorites);
    }

    /**
     * A null response or a null item list falls through to onRequestFailure, but an empty list
     * counts as success with no data. For example, 3 items give 3 FAVORITES_PAGE cells, while 0
     * items give one EMPTY cell showing the no-data message.
     */
    @Override
    public void onRequestSuccess(FavoritesResponse mobileResponse) {
        if (mobileResponse != null && mobileResponse.getPackageItems() != null) {
            List<PackageItem> trackingItems = new ArrayList<>(mobileResponse.getPackageItems());
            isDataLoaded = true;
            isDataFound = trackingItems.size() > 0;
            // Cleared first so the EMPTY cell in the no-data branch is the only cell.
            favoritesCells = new ArrayList<>();

            if (isDataFound) {
                favoritesCells = createFavoritesCells(trackingItems);
            } else {
                // The no-data title and icon are set before the EMPTY cell is added, and there is
                // no retry button, unlike the error case.
                setupNoDataInformation();

                FavoritesCell favoritesCell = new FavoritesCell(CellType.EMPTY);
                favoritesCells.add(favoritesCell);
            }

            // The flags are passed before the items so the adapter sees the new state when it
            // redraws.
            adapter.setDataLoaded(isDataLoaded);
            adapter.setDataFound(isDataFound);
            List<FavoritesCell> favoritesCellsList = new ArrayList<>(favoritesCells);
            adapter.setItems(favoritesCellsList);

            adapter.notifyDataSetChanged();

            // log analytics
            logAnalyticsPageView();

            return;
        }

        // if we fall though we reached an unexpected error so let's treat that
        // same way we do for a failure
        onRequestFailure(mobileResponse);
    }

    /**
     * Also reached from onRequestSuccess with a null response or null item list, so super receives
     * whatever response came in, null included.
     */
    @Override
    public void onRequestFailure(FavoritesResponse mobileResponse) {
        super.onRequestFailure(mobileResponse);

        isDataFound = false;
        isDataLoaded = true;
        favoritesCells = new ArrayList<>();
        // Sets the error title with a retry button wired to onRetryClicked.
        setupErrorInformation();

        // log the technical error
        trackFavoritesError(getStringResource(R.string.fragment_favorites_error_title));

        favoritesCells = new ArrayList<>();
        // A single EMPTY cell carries the error message and retry button set up above.
        FavoritesCell favoritesCell = new FavoritesCell(CellType.EMPTY);
        favoritesCells.add(favoritesCell);
        adapter.setDataLoaded(isDataLoaded);
        adapter.setDataFound(isDataFound);
        List<FavoritesCell> favoritesCellsList = new ArrayList<>(favoritesCells);
        adapter.setItems(favoritesCellsList);

        adapter.notifyDataSetChanged();
    }

    /**
     * Wraps each item in a FAVORITES_PAGE cell, keeping server order; null or empty input gives an
     * empty list.
     */
    private List<FavoritesCell> createFavoritesCells(List<PackageItem> items) {
        List<FavoritesCell> adapterItems = new ArrayList<>();

        if (items != null && items.size() > 0) {
            for (PackageItem item : items) {
                FavoritesCell cell = new FavoritesCell(CellType.FAVORITES_PAGE, item);
                adapterItems.add(cell);
            }
        }

        return adapterItems;
    }

    /**
     * Retry restarts the whole list load, LOADING cell included.
     */
    private void onRetryClicked(View view) {
        loadData();
    }

    /**
     * Does nothing until onCreateView has created the adapter.
     */
    private void setupErrorInformation() {
        if (adapter != null) {
            adapter.setEmptyCellProperties(getStringResource(R.string.fragment_favorites_error_title), null, null, R.drawable.ic_star_black_24dp,
                    getStringResource(R.string.retry), v -> onRetryClicked(v));
        }
    }

    private void setupNoDataInformation() {
        if (adapter != null) {
            adapter.setEmptyCellProperties(getStringResource(R.string.fragment_favorites_no_data_title), null, null, R.drawable.ic_star_black_24dp);
        }
    }

    /**
     * Attaches the item under the "PACKAGE_ITEM" extra and starts the screen only while the
     * fragment is attached to an activity.
     */
    public final void startItemActivity(Intent intent, PackageItem item) {
        intent.putExtra("PACKAGE_ITEM", item);

        if (getActivity() != null) {
            startActivity(intent);
        }
    }

    public final void trackFavoritesError(String errorMessage) {
        trackTechnicalError(getTrackingString(R.string.screen_name_today_favorite), errorMessage);
    }

    /**
     * Builds a fresh list request and DataHelper on each call, with this fragment as listener so
     * results arrive in onRequestSuccess or onRequestFailure. The adapter shows a LOADING cell if
     * it exists, and the request is sent even when it does not.
     */
    @Override
    public void loadData() {
        String url = Urls.McAppUrl.Companion.get(Urls.McAppUrl.FAVORITES_LIST);
        request = new FavoritesListRequest("MyAlriZo", url, getAzureSessionId());
        dataHelper = new DataHelper<>(getActivity(), FavoritesResponse.class, request, this, getAzureAccessToken(), getDeviceId());
        // Both flags are reset so the adapter treats the list as not yet loaded while the LOADING
        // cell shows.
        isDataFound = false;
        isDataLoaded = false;
        favoritesCells = new ArrayList<>();
        FavoritesCell favoritesCell = new FavoritesCell(CellType.LOADING);
        favoritesCells.add(favoritesCell);

        if (adapter != null) {
            adapter.setDataFound(isDataFound);
            adapter.setDataLoaded(isDataLoaded);
            adapter.setItems(favoritesCells);
            adapter.notifyDataSetChanged();
        }

        dataHelper.attemptRequest();
    }

    /**
     * Logs the page view with one property, key 1 set to "Today".
     */
    @Override
    public void logAnalyticsPageView() {
        ArrayList<AnalyticsKeyValueIntString> properties = new ArrayList<>();
        properties.add(new AnalyticsKeyValueIntString(1, "Today"));
        logAnalyticsPageView(properties);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * The toolbar becomes the activity's action bar. The cast assumes the view's context is an
     * AppCompatActivity, and getSupportActionBar returns the bar just set.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view_base, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setTitle(R.string.fragment_favorites_title);

            ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
            ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // An adapter that already exists is kept, so its cells and flags survive the view being
        // rebuilt.
        if (adapter == null) {
            adapter = new FavoritesAdapter(getActivity(), new ArrayList<FavoritesCell>(), isDataLoaded, isDataFound, this);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = view.findViewById(R.id.recycler_view);

        if (recyclerView != null) {
            // Dividers are inset by the standard start and end margins.
            recyclerView.addItemDecoration(new RecyclerViewDividerItemDecoration(getActivity(), ContextCompat.getDrawable(view.getContext(), R.drawable.recycler_view_horizontal_line_divider_light),
                    getResources().getDimensionPixelSize(R.dimen.standard_start_margin),
                    getResources().getDimensionPixelSize(R.dimen.standard_end_margin)));
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
        }

        // Drag flags 0 and swipe flag LEFT: rows can't be dragged and can only be swiped to the
        // left.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // Returning false disables reordering.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                // The adapter is read through the static accessor; the cast assumes it is the
                // FavoritesAdapter made in onCreateView.
                FavoritesAdapter adapter = (FavoritesAdapter) getAdapterFrom(FavoritesFragment.this);
                FavoritesCell cell = adapter.getItem(position);

                // A cell without a package item sends no request. Otherwise the row isn't restored
                // here; the list is rebuilt when the remove request ends and loadData runs.
                if (cell != null && cell.getPackageItem() != null) {
                    removeFavoriteFor(FavoritesFragment.this, cell.getPackageItem());
                }
            }

            // While a row is actively swiped, paints a red strip and a delete icon in the space
            // the row uncovers, then lets super move the row.
            @Override
            public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                    int actionState, boolean isCurrentlyActive) {
                // Drawn only while the finger is down in a swipe; the settle animation and other
                // states go straight to super.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && isCurrentlyActive) {
                    if (getActivity() == null) {
                        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                        return;
                    }
                    View itemView = viewHolder.itemView;
                    Paint p = new Paint();
                    p.setColor(ContextCompat.getColor(getActivity(), R.color.colorRedAccent));

                    // image of item being deleted
                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_delete);
                    float width = icon.getWidth();

                    // vertically center the image based on height
                    float imageYMargin = (itemView.getHeight() / 2f) - (icon.getHeight() / 2f);
                    // dX is negative for a leftward swipe, so with this LEFT-only callback the
                    // else branch normally draws. For example, with right = 1080, dX = -300 and a
                    // 48 px icon, the strip spans x 780 to 1080 and the icon is drawn at x = 1080
                    // - 48 - 96 = 936.
                    if (dX > 0) {
                        // drawing the item being dragged
                        c.drawRect(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom(), p);

                        // drawing an image
                        c.drawBitmap(icon, 96, itemView.getTop() + imageYMargin, null);
                    } else {
                        // drawing the item being dragged
                        c.drawRect(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom(), p);

                        // drawing an image
                        c.drawBitmap(icon,
                                itemView.getRight() - width - 96f,
                                itemView.getTop() + imageYMargin,
                                null);
                    }
                }

                // Super performs the actual translation of the row by dX.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        // Attaches swipe handling to the list found in the layout.
        itemTouchHelper.attachToRecyclerView(recyclerView);

        return view;
    }

    /**
     * Sends a "REMOVESAVE" update for the item's id and its category's id, so getCategory() must
     * not be null here. The session id comes from the current identity rather than
     * getAzureSessionId. The shared dataHelper field is replaced by this request's helper.
     */
    public final void removeFavorite(PackageItem packageItem) {
        String url = Urls.McAppUrl.Companion.get(Urls.McAppUrl.UPDATE_FAVORITES);

        FavoritesUpdateRequest request = new FavoritesUpdateRequest("MyAlriZo",
                url, getCurrentIdentity().getSessionId(), "REMOVESAVE", packageItem.getId(),
                packageItem.getCategory().getId());

        dataHelper = new DataHelper<>(getActivity(), FavoritesResponse.class,
                request, new WebServiceRequestListener() {
            @Override
            public void onRequestCancelled() {

            }

            // The list is reloaded once the request ends, so the swiped row either disappears or
            // comes back. The success and failure callbacks here do nothing.
            @Override
            public void onRequestEnded() {
                loadData();
            }

            @Override
            public void onRequestFailure(MobileResponse mobileResponse) {

            }

            @Override
            public void onRequestStarted() {

            }

            @Override
            public void onRequestSuccess(MobileResponse mobileResponse) {

            }
        }, getAzureAccessToken(),
                getDeviceId());

        dataHelper.attemptRequest();
    }

    /**
     * Static entry points let the anonymous swipe callback reach the fragment's removeFavorite and
     * adapter.
     */
    public static void removeFavoriteFor(FavoritesFragment favoritesFragment, PackageItem item) {
        favoritesFragment.removeFavorite(item);
    }

    public static RecyclerViewAdapter getAdapterFrom(FavoritesFragment favoritesFragment) {
        return favoritesFragment.adapter;
    }
}
