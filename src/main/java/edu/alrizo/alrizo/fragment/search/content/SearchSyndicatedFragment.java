/*
 * Displays a syndicated article: category and title in text views, the HTML body in a WebView
 * inside a scroll view, and citation views hidden until data is loaded. Section headers arrive as
 * JSON in the page content. parseSections turns them into id/name pairs, which decide whether the
 * jump-to menu item shows and are passed to a section picker activity. The picked section's id
 * comes back through onActivityResult. JavaScript in the WebView then measures that element's top,
 * and scrollToOffset scrolls the outer view there. onResume refreshes the accessibility flags and
 * invalidates the menu so onPrepareOptionsMenu reapplies them.
 */
package edu.alrizo.alrizo.fragment.search.content;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebSettings;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.alrizo.patient.R;

import edu.alrizo.alrizo.RequestCode;
import edu.alrizo.alrizo.activity.search.SearchSyndicatedSectionsActivity;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.extension.TopLevelExtensionsKt;
import edu.alrizo.alrizo.model.KeyValueStringString;
import edu.alrizo.alrizo.utility.HtmlUtils;
import edu.alrizo.alrizo.utility.Screen;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchSyndicatedFragment extends SearchContentFragment {
    public TextView categoryTextView;
    public TextView titleTextView;

    public AccessibilityManager accessibilityManager;
    public boolean isAccessibilityEnabled;
    public boolean isTouchExplorationEnabled;

    /**
     * True for a null activity or one that is destroyed or finishing; in that case updateUi takes
     * the failure path instead of loading HTML.
     */
    public final boolean isActivityUnusable(final Activity activity) {
        return (activity == null || activity.isDestroyed() || activity.isFinishing());
    }

    public final void scrollToOffset(final String offset) {
        // The offset is the script's result as text and is ignored when negative. It is scaled by
        // display density, then shifted past the title, the category and a 24 dp gap. For example,
        // offset 100 at density 2.0, with a title of 80 px and a category of 40 px, scrolls to 200
        // + 80 + 40 + 48 = 368.
        if (offset != null && Double.parseDouble(offset) >= 0.0D) {
            scrollView.scrollTo(0, (int) Math.floor(Double.parseDouble(offset) * getResources().getDisplayMetrics().density) + titleTextView.getHeight() + categoryTextView.getHeight() + (int) Screen.pxFromDp(requireContext(), 24.0F));
        }
    }

    /**
     * Appends one pair per non-null entry of the Sections array, with Id as key and Name as value.
     * Any parse error or missing key is caught and logged, and pairs appended before the error
     * stay in the list.
     */
    public final void parseSections(@NonNull final List<KeyValueStringString> sectionList, @NonNull final String json) {
        try {
            final JSONObject jobj = new JSONObject(json);
            final JSONArray jsonArray = jobj.getJSONArray("Sections");

            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject jObject = jsonArray.getJSONObject(i);

                if (jObject != null) {
                    final KeyValueStringString pair = new KeyValueStringString();
                    pair.setKey(jObject.getString("Id"));
                    pair.setValue(jObject.getString("Name"));
                    sectionList.add(pair);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void openSectionsList() {
        // Parse and launch the sections activity
        final List<KeyValueStringString> sectionList = new ArrayList<>();
        parseSections(sectionList, page.getContentElementForType("SECTIONHEADERJSON"));

        final Intent intent = new Intent(getActivity(), SearchSyndicatedSectionsActivity.class);
        intent.putParcelableArrayListExtra("SECTIONS", new ArrayList<>(sectionList));
        // The request code lets onActivityResult match the returned selection to this launch.
        startActivityForResult(intent, RequestCode.SYNDICATED_SECTION_SELECTED);
    }

    /**
     * The script returns the top of the element whose id is sectionId. Its text result reaches
     * scrollToOffset in a callback that runs after evaluation, not before this method returns.
     */
    public final void scrollToSection(final String sectionId) {
        // Ask the page for the section's offset, then scroll to it
        webView.evaluateJavascript("(function() { var section = document.getElementById('" + sectionId + "'); return section.getBoundingClientRect().top })();",
                s -> scrollToOffset(s));
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case RequestCode.SYNDICATED_SECTION_SELECTED:
                // Scrolls only for an OK result carrying a SELECTED_SECTION extra; other request
                // codes are passed to the superclass.
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("SELECTED_SECTION")) {
                    final KeyValueStringString section = data.getExtras().getParcelable("SELECTED_SECTION");
                    scrollToSection(section.getKey());
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_search_syndicated, menu);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_search_syndicated, container, false);

        // Setup the action bar
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        scrollView = view.findViewById(R.id.fragment_search_syndicated_scroll_view);
        webView = view.findViewById(R.id.fragment_search_syndicated_web_view);
        webView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorBackground));

        recyclerView = view.findViewById(R.id.recycler_view);
        if (adapter == null) {
            // The adapter receives the load flags as they stand at construction.
            adapter = new RecyclerViewAdapter<>(getActivity(), cells, isDataLoaded, isDataFound);
        }

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setEnabled(false);

        titleTextView = view.findViewById(R.id.fragment_search_syndicated_title_text_view);
        categoryTextView = view.findViewById(R.id.fragment_search_syndicated_category_text_view);
        footerView = view.findViewById(R.id.fragment_search_syndicated_citation_divider_view);
        citationLabel = view.findViewById(R.id.fragment_search_syndicated_citation_label);
        citationDescription = view.findViewById(R.id.fragment_search_syndicated_citation_description);
        sourcesView = view.findViewById(R.id.fragment_search_syndicated_citation_view_action);

        // Same tablet rule: below 700 dp smallest width, the scroll view's maximum width becomes
        // that width converted to pixels.
        if (getResources().getBoolean(R.bool.isTablet)) {
            final int width = Screen.getSmallestWidthInDp(scrollView.getContext());
            if (width < 700) {
                final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) scrollView.getLayoutParams();
                params.matchConstraintMaxWidth = (int) Math.floor(Screen.pxFromDp(scrollView.getContext(), width));
            }
        }

        // Citation and sources views start hidden while nothing is loaded.
        if (!isDataLoaded) {
            sourcesView.setVisibility(View.GONE);
            citationLabel.setVisibility(View.GONE);
            citationDescription.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        final boolean statusVar;

        switch (item.getItemId()) {
            // Returning true marks the item as handled, so the superclass does not also act on it.
            case R.id.action_search_syndicated_sectionssections:
                openSectionsList();
                statusVar = true;
                break;
            default:
                statusVar = super.onOptionsItemSelected(item);
                break;
        }

        return statusVar;
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        final MenuItem jumpTo = menu.findItem(R.id.action_search_syndicated_sectionssections);
        final MenuItem share = menu.findItem(R.id.action_share);
        final MenuItem schedule = menu.findItem(R.id.action_request_appointment);

        // Appointment results, matched on category id ignoring case, hide jump-to, share and
        // scheduling. Otherwise, when data is not loaded or page is null, the items keep their
        // current visibility.
        if (searchResult.getCategory().getId().equalsIgnoreCase("appointments")) {
            jumpTo.setVisible(false);
            share.setVisible(false);
            schedule.setVisible(false);
        } else if (isDataLoaded && page != null) {
            final List<KeyValueStringString> sectionList = new ArrayList<>();
            parseSections(sectionList, page.getContentElementForType("SECTIONHEADERJSON"));
            // Jump-to shows only when at least one section parsed and accessibility and touch
            // exploration are not both on; both flags come from onResume.
            if (sectionList.size() > 0 && (!isAccessibilityEnabled || !isTouchExplorationEnabled)) {
                jumpTo.setVisible(true);
            } else {
                jumpTo.setVisible(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getContext() != null) {
            final AccessibilityManager manager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (manager != null) {
                // If the service is unavailable, both flags keep their previous values, which
                // start as false.
                isAccessibilityEnabled = manager.isEnabled();
                isTouchExplorationEnabled = manager.isTouchExplorationEnabled();
            }
        }

        if (getActivity() != null) {
            // Makes onPrepareOptionsMenu run again with the refreshed flags.
            getActivity().invalidateOptionsMenu();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void updateUi() {
        super.updateUi();

        // Set the category text
        if (categoryTextView != null) {
            // Assumes page is set whenever updateUi runs.
            categoryTextView.setText(page.getCategoryText(getActivity()));
        }

        // Set the title text
        if (titleTextView != null) {
            titleTextView.setText(HtmlUtils.fromHtml(page.getContentElementForType("TITLE")));
        }

        // Set up and fire off the WebView to load the raw content html
        if (webView != null) {
            final WebSettings settings = webView.getSettings();
            settings.setDefaultTextEncodingName("utf-8");
            settings.setDefaultFontSize(18);
            settings.setJavaScriptEnabled(true); // Required so that JavaScript works in the WebView
            final FragmentActivity context = getActivity();
            // Without a usable activity the HTML cannot be formatted, so the failure path runs
            // with a null response instead.
            if (isActivityUnusable(context)) {
                onRequestFailure(null);
            } else {
                final String html = TopLevelExtensionsKt.formatHtml(context, page.getContentElementForType("HTMLDOCUMENT"));
                // Reports the coming load to the instrumentation agent before starting it.
                InstrumentationCallbacks.loadUrlCalled(webView);
                // The formatted HTML is loaded from a string with an empty base URL, UTF-8
                // declared in the MIME type, and no history URL.
                webView.loadDataWithBaseURL("", html, "text/html; charset=UTF-8", null, null);
            }
        }
    }
}
