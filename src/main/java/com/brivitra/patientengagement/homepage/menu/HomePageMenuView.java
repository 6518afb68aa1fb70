/*
 * Full-screen menu panel that inflates its layout, shows the non-empty menu groups in a
 * RecyclerView through a MenuAdapter, and filters them as the user types. Text changes in the
 * search bar go to a MenuSearchWatcher, which calls back onResults. That callback either restores
 * the full group list or passes matching results to the adapter. Scroll audit events are throttled
 * through a shared Handler, and the cancel button asks the listener to dismiss the menu.
 */
package com.brivitra.patientengagement.homepage.menu;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EdgeEffect;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.HomePageDimens;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEvent;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEventUtils;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * View for Menu Page
 */


public class HomePageMenuView extends FrameLayout implements MenuSearchWatcher.SearchResultListener, View.OnTouchListener {
    private UserContext userContext;
    private MenuAdapter adapter;
    /**
     * Raw list of the MenuGroup objects kept by the constructor; the same list backs both the
     * adapter's full view and the search filter.
     */
    private List menuGroups;
    private MenuActionListener listener;
    private IPEPerson person;
    private EditText searchBar;
    private ImageView searchIcon;
    private MyChartTextView titleView;
    private ImageView clearSearchButton;
    private MenuSearchWatcher searchFilter = new MenuSearchWatcher();
    private RecyclerView recyclerView;
    private FrameLayout rootView;
    private LinearLayout mainContainer;
    /**
     * Used only for the scroll-logging delay; onScrolled clears all of its pending work on every
     * event.
     */
    private Handler handler = new Handler();
    /**
     * Gate for MENU_SCROLLED audit logging; true means the next vertical scroll is logged.
     */
    private boolean scrollLoggingEnabled = true;
    /**
     * Quiet period, in milliseconds, that must pass with no scroll events before logging is
     * enabled again.
     */
    private static int postDelayMillis = 1000;

    public HomePageMenuView(@NonNull Context context, UserContext userContext, IPEPerson person, MenuGroup[] menuGroups, String title, final MenuActionListener listener) {
        super(context);
        this.userContext = userContext;
        this.person = person;
        this.listener = listener;
        setOnTouchListener(this);
        //Only add groups that have menu items (non-null, and child size greater than 0).
        this.menuGroups = new ArrayList();
        // A null menuGroups array throws NullPointerException here; null entries inside it are
        // skipped.
        for(MenuGroup menuGroup : menuGroups)
        {
            if(menuGroup != null && menuGroup.getMenuItems() != null && menuGroup.getMenuItems().length > 0)
            {
                this.menuGroups.add(menuGroup);
            }
        }
        // Inflating with a null parent drops the root's XML layout params, so addView supplies
        // MATCH_PARENT for both dimensions.
        rootView = (FrameLayout)LayoutInflater.from(context).inflate(R.layout.wp_hmp_menu_view, null);
        addView(rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        titleView = (MyChartTextView) rootView.findViewById(R.id.wp_menu_title);
        titleView.setText(title);
        titleView.setTextColor(person.getTextColor(getContext()));

        searchBar = (EditText) rootView.findViewById(R.id.wp_menu_search_bar);
        searchBar.setHint(getResources().getString(R.string.wp_home_menu_search_the_menu));

        Drawable searchIconDrawable = getResources().getDrawable(R.drawable.wp_ic_search);
        UiUtil.colorifyDrawable(searchIconDrawable, getSelectedPerson().getColor(getContext()));
        searchIcon = (ImageView) rootView.findViewById(R.id.wp_search_icon);
        searchIcon.setImageDrawable(searchIconDrawable);

        recyclerView = (RecyclerView)rootView.findViewById(R.id.wp_menu_recycler_view);

        final MyChartTextView cancelButton = (MyChartTextView)rootView.findViewById(R.id.wp_menu_cancel_button);

        // Order matters: setupSearch registers this view as the results listener, and onResults
        // uses the adapter that setupRecyclerView creates.
        setupRecyclerView();
        setupSearch();

        // Set through the instrumentation wrapper; the click only calls dismissMenu, and this view
        // does not remove itself.
        InstrumentationCallbacks.setOnClickListenerCalled(cancelButton, new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.dismissMenu();
            }
        });
        scrollLoggingEnabled = true;
    }

    private void setupRecyclerView() {
        recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @Override
            public EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
                EdgeEffect edgeEffect = super.createEdgeEffect(view, direction);
                edgeEffect.setColor(getContext().getResources().getColor(R.color.wp_Grey));
                return edgeEffect;
            }
        });
        mainContainer = (LinearLayout)rootView.findViewById(R.id.wp_main_container);
        WindowInsetsCompat insets = HomePageDimens.getInsets();
        if(insets != null) {
            // Pads left and right by the system-bar insets; top and bottom stay at 0.
            mainContainer.setPadding(insets.getInsets(WindowInsetsCompat.Type.systemBars()).left,0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).right, 0);
        }
        if(HomePageDimens.isPortrait()) {
            // In portrait, rounds the container's corners with radius wp_general_margin and clips
            // its children to that outline.
            mainContainer.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    float radius = getContext().getResources().getDimension(R.dimen.wp_general_margin);
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            mainContainer.setClipToOutline(true);
        } else {
            mainContainer.setBackgroundColor(getResources().getColor(R.color.wp_White));
            // The cast assumes mainContainer's parent is a FrameLayout; in landscape the container
            // is pushed down by the top inset offset and painted white.
            ViewGroup.MarginLayoutParams params = (FrameLayout.LayoutParams)mainContainer.getLayoutParams();
            params.setMargins(0, HomePageDimens.getTopInsetOffset(getContext()),0, 0);
            mainContainer.setLayoutParams(params);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Clears any pending re-enable, so the delay restarts from this event.
                handler.removeCallbacksAndMessages(null);
                //log one scroll event, then suppress logging until scrolling has paused for postDelayMillis
                if (dy != 0 && scrollLoggingEnabled) {
                    // The audit event carries the current search text, which is empty when no
                    // query is typed.
                    HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(HomePageMenuAuditEvent.MenuActionType.MENU_SCROLLED, searchBar.getText().toString()));
                    scrollLoggingEnabled = false;
                }
                // Example: scrolling nonstop for three seconds logs once, because each event
                // pushes the re-enable another 1000 ms out; after a one-second pause the next
                // vertical scroll logs again. A horizontal-only event (dy of 0) still restarts the
                // delay.
                if (!scrollLoggingEnabled) {
                    handler.postDelayed(() -> {
                        enableScrollLogging();
                    }, postDelayMillis);
                }
            }

            private void enableScrollLogging() {
                scrollLoggingEnabled = true;
            }
        });



        adapter = new MenuAdapter(getContext(), listener, person);
        recyclerView.setAdapter(adapter);
        adapter.setGroups(menuGroups);
    }

    private void setupSearch() {
        // The filter searches the same list the adapter shows, and setListener routes its results
        // to onResults.
        searchFilter.setMenuGroups(menuGroups);
        searchFilter.setListener(this);
        searchBar.addTextChangedListener(searchFilter);
        searchBar.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // There is no action check, so both key-down and key-up of Search or Enter hide
                // the keyboard and return true, consuming the event.
                if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchBar.getApplicationWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        clearSearchButton = (ImageView) rootView.findViewById(R.id.wp_menu_clear_search);
        // Starts hidden because the search bar starts empty; the watcher below shows it once any
        // text exists.
        clearSearchButton.setVisibility(View.GONE);
        searchBar.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) { }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the bar's current text instead of the callback's counts, so setText("")
                // from clearSearch also hides the button.
                if (searchBar.getText().length() > 0) {
                    clearSearchButton.setVisibility(View.VISIBLE);
                } else {
                    clearSearchButton.setVisibility(View.GONE);
                }
            }
        });
        Drawable clearSearchButtonDrawable = getResources().getDrawable(R.drawable.action_x);
        UiUtil.colorifyDrawable(clearSearchButtonDrawable, getResources().getColor(R.color.wp_VeryLightGrey));
        clearSearchButton.setImageDrawable(clearSearchButtonDrawable);
        InstrumentationCallbacks.setOnClickListenerCalled(clearSearchButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing false leaves the filter's clear logging in place.
                clearSearch(false);
            }
        });
    }

    /**
     * Re-reads the person's colors for the title and search icon, and tints the icon's existing
     * drawable in place. notifyDataSetChanged makes the adapter rebind every row.
     */
    public void applyTheme() {
        titleView.setTextColor(person.getTextColor(getContext()));

        Drawable searchIconDrawable = searchIcon.getDrawable();
        UiUtil.colorifyDrawable(searchIconDrawable, person.getColor(getContext()));
        searchIcon.setImageDrawable(searchIconDrawable);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean requestAccessibilityFocus() {
        // Returns true at once; the focus event is sent 50 ms later through a Handler bound to the
        // calling thread's Looper.
        Handler uiThreadAccessor = new Handler();
        uiThreadAccessor.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Sends an event to indicate that the menu has loaded
                titleView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }, 50);
        return true;
    }

    /**
     * suppressClearLog must run before setText(""), because setText notifies the text watchers,
     * the filter included, right away.
     */
    public void clearSearch(boolean suppressClearLog) {
        if (suppressClearLog) {
            searchFilter.suppressClearLog();
        }
        searchBar.setText("");
    }

    /**
     * Returns "" for a missing view, null text or whitespace-only input, so a query of three
     * spaces reads as ""; any other text is returned untrimmed.
     */
    public String getSearch() {
        return searchBar != null && searchBar.getText() != null && !StringUtils.isNullOrWhiteSpace(searchBar.getText().toString()) ? searchBar.getText().toString() : "";
    }

    public IPEPerson getSelectedPerson(){
        return person;
    }

    @Override
    public void onResults(List results) {
        if(results == null) {
            adapter.setGroups(menuGroups);
            return;
        }

        adapter.showSearchResults(getContext(), results, searchBar.getText().toString());
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
