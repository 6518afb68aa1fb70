/*
 * Shows a data tile whose content comes from a custom MyChart URL. launchEpicActivity takes the
 * jump-token launch lock and asks WPAPIWebViewManager for a URL in the mode and with the
 * parameters given by getDataTileMode and getParameters, passing this fragment as listener. The
 * layout holds a RecyclerView and a WebView, and the loading, success and failure handlers switch
 * which one is visible while pushing the inherited isDataLoaded and isDataFound flags into the
 * adapter. A created URL goes to loadUrl, which resets cookies and sets a proxy cookie, and a
 * creation error falls back to the failure state. The lock is released in onDestroyView, and the
 * WebView state is saved to and restored from the instance-state bundle.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrizo.patient.R;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.fragment.dialog.DialogFragment;
import edu.alrizo.alrizo.view.RecyclerViewDividerItemDecoration;

import epic.mychart.android.library.api.classes.WPAPIError;
import epic.mychart.android.library.api.classes.WPAPIWebViewManager;
import epic.mychart.android.library.api.interfaces.IWPMyChartUrlResponse;
import epic.mychart.android.library.api.interfaces.listeners.IWPCreateMyChartUrlListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataTileFragment extends EpicSingleSignOnFragment implements IWPCreateMyChartUrlListener {

    /**
     * Handed to the adapter when it is built; the state handlers replace it with a fresh list
     * rather than clearing it, and only loadData passes the new list to the adapter through
     * setItems.
     */
    public List<BaseCell> cells = new ArrayList<>();

    public WebView dataTileWebView;
    public boolean isLoadingFinished = true;
    public boolean isRedirect = false;

    /**
     * Empty by default; onCreateView uses the returned value as the toolbar title.
     */
    public String getTitle() {
        return "";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_data_tile, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);

        // The adapter field outlives the view, so a recreated view reuses the existing adapter and
        // its flags; only the first view creation builds one from the current flags.
        if (adapter == null) {
            adapter = new RecyclerViewAdapter(getActivity(), cells, isDataLoaded, isDataFound);
        }

        recyclerView.addItemDecoration(new RecyclerViewDividerItemDecoration(getActivity(),
            ContextCompat.getDrawable(view.getContext(), R.drawable.recycler_view_line_divider_styled), getResources()
            .getDimensionPixelSize(R.dimen.standard_start_margin), getResources()
            .getDimensionPixelSize(R.dimen.standard_end_margin)));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(defaultItemAnimator);
        recyclerView.setAdapter(adapter);

        dataTileWebView = view.findViewById(R.id.fragment_patient_data_tile_web_view);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getTitle());
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);

        ActionBar actionBar = ((AppCompatActivity) view.getContext()).getSupportActionBar();
        // The action bar is hidden only for FastPassWebViewUrlFragment instances whose inherited
        // showActionBar flag is false; every other instance keeps it visible.
        if (actionBar != null && !showActionBar && this instanceof FastPassWebViewUrlFragment) {
            actionBar.hide();
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) { // The activity has been killed but the instance state was saved
            // onActivityCreated runs after onCreateView, so the web view is normally found here;
            // the restored WebView is brought to the front and the list hidden, matching the state
            // written by onSaveInstanceState.
            if (dataTileWebView != null) {
                dataTileWebView.restoreState(savedInstanceState);

                recyclerView.setVisibility(View.GONE);
                dataTileWebView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so onCreateOptionsMenu is called and the close action is added.
        setHasOptionsMenu(true);
    }

    @Override
    public void onRequestFailure(MobileResponse<?> mobileResponse) {
        // Failure state: the flags become loaded-but-not-found so the adapter renders its
        // not-found content in the visible list, and the web view is hidden. onUrlCreationFailed
        // also lands here with a null response, which is passed unchanged to the superclass.
        super.onRequestFailure(mobileResponse);

        isDataFound = false;
        isDataLoaded = true;
        cells = new ArrayList<>();

        adapter.setDataLoaded(isDataLoaded);
        adapter.setDataFound(isDataFound);

        recyclerView.setVisibility(View.VISIBLE);
        dataTileWebView.setVisibility(View.GONE);

        adapter.notifyDataSetChanged();
    }

    /**
     * Called when the myChartUrl has been retrieved
     *
     * @param myChartUrlResponse Custom MyChart URL data
     */
    @Override
    public void onUrlCreated(IWPMyChartUrlResponse myChartUrlResponse) {
        // Marks the tile loaded and found and switches to the web view before the URL is handed to
        // loadUrl.
        isDataLoaded = true;
        isDataFound = true;
        cells = new ArrayList<>();

        adapter.setDataLoaded(isDataLoaded);
        adapter.setDataFound(isDataFound);

        recyclerView.setVisibility(View.GONE);
        dataTileWebView.setVisibility(View.VISIBLE);

        adapter.notifyDataSetChanged();
        // loadUrl only prepares cookies for this URL through setProxyCookie.
        loadUrl(myChartUrlResponse.getMyChartUrl());
    }

    /**
     * Called when there was a failure retrieving the myChartUrl
     *
     * @param wpapiError Error Object
     */
    @Override
    public void onUrlCreationFailed(WPAPIError wpapiError) {
        // Any URL creation error is treated like a failed request; the error object is not
        // inspected.
        onRequestFailure(null);
    }

    /**
     * Shows the web view once it has finished loading
     */
    public void webViewFinishedLoading() {
        // Same visible result as onUrlCreated, without loading a URL.
        isDataLoaded = true;
        isDataFound = true;
        cells = new ArrayList<>();

        adapter.setDataLoaded(isDataLoaded);
        adapter.setDataFound(isDataFound);

        recyclerView.setVisibility(View.GONE);
        dataTileWebView.setVisibility(View.VISIBLE);

        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the loading state while the web view is loading
     */
    public void webViewLoading() {
        // Not loaded and not found, the same flag pair loadData starts from, so the adapter shows
        // its loading content in the visible list while the web view is hidden.
        isDataLoaded = false;
        isDataFound = false;
        cells = new ArrayList<>();

        adapter.setDataLoaded(isDataLoaded);
        adapter.setDataFound(isDataFound);

        recyclerView.setVisibility(View.VISIBLE);
        dataTileWebView.setVisibility(View.GONE);

        adapter.notifyDataSetChanged();
    }

    public String getTypeTag() {
        return "";
    }

    public Map<String, String> getParameters() {
        return new HashMap<>();
    }

    /**
     * Empty default; together with getParameters this value feeds the URL request made in
     * launchEpicActivity.
     */
    public String getDataTileMode() {
        return "";
    }

    public int getErrorInformationImage() {
        return -1;
    }

    @Override
    public void launchEpicActivity() {
        // The superclass launch runs first, then the jump-token lock is taken before the URL is
        // requested; endJumpTokenLaunchLock in onDestroyView is the matching release.
        super.launchEpicActivity();
        WPAPIWebViewManager.startJumpTokenLaunchLock();
        WPAPIWebViewManager.createCustomMyChartUrlForMode(getActivity(), getDataTileMode(), getParameters(), this);
    }

    @Override
    public void loadData() {
        // Guarded by isDataLoaded: once any handler has marked the tile loaded, later calls do
        // nothing and the superclass load is skipped. Otherwise a single LOADING cell is shown in
        // the list before delegating to super.loadData.
        if (!isDataLoaded) {
            isDataFound = false;
            recyclerView.setVisibility(View.VISIBLE);
            dataTileWebView.setVisibility(View.GONE);
            cells = new ArrayList<>();
            cells.add(new BaseCell(CellType.LOADING));

            adapter.setDataFound(isDataFound);
            adapter.setDataLoaded(isDataLoaded);
            adapter.setItems(cells);

            adapter.notifyDataSetChanged();

            super.loadData();
        }
    }

    /**
     * Confirms leaving the tile: the positive handler dismisses and finishes the hosting activity,
     * the neutral one only dismisses, and the negative handler does nothing.
     */
    public void showCloseDialog() {
        showDialog(getStringResource(R.string.dialog_data_title_close_title),
            getStringResource(R.string.dialog_data_title_close_message), getStringResource(R.string.yes),
            getStringResource(R.string.no), null, new DialogFragment.DialogFragmentListener() {
                @Override
                public void onDialogNeutralClick(DialogFragment dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onDialogNegativeClick(DialogFragment dialog) {

                }

                @Override
                public void onDialogPositiveClick(DialogFragment dialog) {
                    dialog.dismiss();
                    getActivity().finish();
                }
            });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_close, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The close action from menu_close opens the confirmation dialog instead of closing at
        // once; every other item goes to the superclass.
        if (id == R.id.action_close) {
            showCloseDialog();

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        WPAPIWebViewManager.endJumpTokenLaunchLock();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Null when no view was created; saveState writes the WebView history into the same bundle
        // that onActivityCreated restores from.
        if (dataTileWebView != null) {
            dataTileWebView.saveState(outState);
        }
    }

    public void loadUrl(String url) {
        setProxyCookie(url);
    }

    /**
     * Clears all cookies and sets the proxy cookie when the current patient has a relationship id
     *
     * @param url Url to set the Cookie to
     */
    public final void setProxyCookie(String url) {
        // Cookies are cleared first so a cookie set for an earlier patient is removed before a new
        // one is set; with no relationship id the store stays empty.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().removeSessionCookies(null);

        if (getCurrentPatient().getRelationshipId() != null && !getCurrentPatient().getRelationshipId().isEmpty()) {
            // %1s only sets a minimum width of one, so the whole id is kept: an id of abc12 gives
            // PROXY=abc12.
            String cookieString = String.format("PROXY=%1s", getCurrentPatient().getRelationshipId());

            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().setCookie(url, cookieString);
            CookieManager.getInstance().flush();
        }
    }
}
