/*
 * Shows one education title as a book of pages in an embedded web view, with back and forward
 * buttons, a seek bar, a page label and a table of contents. onCreate reads the title id and
 * either a patient or an encounter context from the arguments, registers a local status broadcast
 * receiver and starts observing the titles and element LiveData. refreshPage renders only once the
 * title, the element list and the child web view fragment are all present. Buttons, a released
 * seek bar and table-of-contents picks all move through goToPage, which updates currentIndex,
 * loads that point's page, stores the position on the title and refreshes the seek bar and label.
 * Status broadcasts from the page mark the current point; for encounters the changes also go to a
 * batcher that is flushed on pause and detach.
 */
package com.brivitra.patientengagement.education.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.brivitra.patientengagement.education.models.EducationElement;
import com.brivitra.patientengagement.education.models.EducationElementList;
import com.brivitra.patientengagement.education.models.EducationStatus;
import com.brivitra.patientengagement.education.models.EducationTitle;
import com.brivitra.patientengagement.education.models.EducationTitlesList;
import com.brivitra.patientengagement.education.titles.TitlesViewModel;
import com.brivitra.patientengagement.education.views.EducationWebViewFragmentManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Displays an education title as a book of pages.
 */
public class BookFragment extends Fragment implements TableOfContentsFragment.TocHost, IComponentFragment {
    /**
     * Element id of the title; it is matched against the titles list in observeTitles and the
     * titles observer to resolve the full EducationTitle.
     */
    private String titleId;
    private PatientContext patientContext;
    private EncounterContext encounterContext;
    private String activityTitle;
    private EducationElementList elements;
    private EducationTitle title;
    private int currentIndex = -1; // start at -1 to trigger the change check.
    private MyChartWebViewFragment webViewFragment;
    private View controlsHolder;
    @Nullable private IComponentHost componentHost;
    /**
     * Created in onCreate only when an encounter context was passed, so patient-only books never
     * batch status updates.
     */
    @Nullable private EducationStatusBatcher statusTracker;

    private ImageButton forwardButton;
    private ImageButton backButton;
    private SeekBar seekBar;
    private TextView pageIndexText;
    private View loadingView;
    private MenuItem contentsMenuItem;

    /**
     * Bundle keys for the factory arguments and for the saved page index; each is prefixed with
     * the class name.
     */
    private static final String KEY_TITLE_ID = "BookFragment.KEY_TITLE_ID";
    private static final String KEY_ACTIVITY_TITLE = "BookFragment.KEY_ACTIVITY_TITLE";
    private static final String KEY_PATIENT_CONTEXT = "BookFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_ENCOUNTER_CONTEXT = "BookFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_CURRENT_INDEX = "BookFragment.KEY_CURRENT_INDEX";

    /**
     * Creates a book fragment for the given patient.
     * @param title The title to display.
     * @param patientContext The patient that this book is for.
     * @param activityTitle The non-nullable title for the activity.
     * @return A new book fragment.
     */
    public static BookFragment newInstance(@NonNull EducationTitle title, @NonNull PatientContext patientContext, @NonNull String activityTitle) {
        BookFragment fragment = new BookFragment();
        Bundle args = new Bundle();
        // Only the title's element id goes into the arguments; the full title object is found
        // again through the titles view model once it loads.
        args.putString(KEY_TITLE_ID, title.getElementId());
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates a book fragment for the given encounter.
     * @param title The title to display.
     * @param encounterContext The encounter this book is for.
     * @param activityTitle The non-nullable title for the activity.
     * @return A new book fragment.
     */
    public static BookFragment newInstance(@NonNull EducationTitle title, @NonNull EncounterContext encounterContext, @NonNull String activityTitle) {
        BookFragment fragment = new BookFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE_ID, title.getElementId());
        // No patient context is stored for this variant; getPatientContext then returns this
        // encounter context, and onCreate uses it to create the status batcher.
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        fragment.setArguments(args);
        // The activity title added after setArguments still reaches onCreate because the fragment
        // holds this same Bundle object.
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is needed for setting the component title in onResume and for handling web
        // service failures in showLoadError, so an activity without IComponentHost fails fast
        // here.
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IComponentHost");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stop any pages that might be loading when the fragment exits.
        if (webViewFragment != null) {
            // Stops any page still loading in the child web view when the fragment leaves its
            // host.
            webViewFragment.stopLoading();
        }

        if (statusTracker != null) {
            // Sends any status changes still held by the batcher, covering the case where the
            // fragment is detached without another flush.
            statusTracker.flushNow();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            // A restored index takes priority over the title's stored position, because initPage
            // only falls back to the title when currentIndex is below 0.
            currentIndex = savedInstanceState.getInt(KEY_CURRENT_INDEX, -1);
        }
        Bundle args = getArguments();
        if (args != null) {
            titleId = args.getString(KEY_TITLE_ID);
            patientContext = args.getParcelable(KEY_PATIENT_CONTEXT);
            encounterContext = args.getParcelable(KEY_ENCOUNTER_CONTEXT);
            this.activityTitle = args.getString(KEY_ACTIVITY_TITLE);
            if (encounterContext != null) {
                statusTracker = new EducationStatusBatcher(encounterContext);
            }
        }
        // The receiver is registered with the context available at creation; onDestroy unregisters
        // the same receiver instance.
        Optional.ofNullable(getContext()).ifPresent(this::registerStatusReceiver);
        setControlsVisible(true);
        // Observers use this fragment as lifecycle owner, so values that are already cached are
        // applied at once, and the observers deliver them again once the fragment is started and
        // its views exist.
        observeViewModels();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // onCreateOptionsMenu runs again after every invalidateOptionsMenu call from
        // setNavigationEnabled; inflating only when the item is missing keeps a single contents
        // item in the menu.
        if (menu.findItem(R.id.wp_education_book_menu_contents) == null) {
            inflater.inflate(R.menu.wp_education_book_menu, menu);
        }
        // Get the menuItem reference just for disposition of valid button state.
        contentsMenuItem = menu.findItem(R.id.wp_education_book_menu_contents);

        // Show Table of Contents button only when the elements list is available
        if (elements != null && elements.getPoints().size() >= 1) {
            contentsMenuItem.setVisible(true);
        } else {
            contentsMenuItem.setVisible(false);
        }

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        UiUtil.applyThemeToMenuItems(getContext(), menu, theme);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_education_book_fragment, container, false);

        controlsHolder = rootView.findViewById(R.id.wp_education_book_controlsholder);
        backButton = rootView.findViewById(R.id.wp_education_book_pageflipbackbutton);
        forwardButton = rootView.findViewById(R.id.wp_education_book_pageflipforwardbutton);
        pageIndexText = rootView.findViewById(R.id.wp_education_book_pageindex);
        seekBar = rootView.findViewById(R.id.wp_education_book_seekbar);
        loadingView = rootView.findViewById(R.id.wp_education_book_loading);
        // The web view is a child fragment declared in the layout, so it is looked up through the
        // child fragment manager after inflation rather than created here.
        webViewFragment = (MyChartWebViewFragment)getChildFragmentManager().findFragmentById(R.id.wp_education_book_webviewfragment);
        if (webViewFragment != null) {
            webViewFragment.setOverrideManager(new EducationWebViewFragmentManager());
        }
        // Controls keep their default colours unless the patient context has an organization with
        // a theme.
        if (getPatientContext() != null && getPatientContext().getOrganization() != null) {
            IPETheme theme = getPatientContext().getOrganization().getTheme();
            if (theme != null) {
                int baseColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
                // An alpha of 128 gives a half-transparent version of the brand tint, which the
                // state list below uses for disabled buttons.
                int trackColor = ColorUtils.setAlphaComponent(baseColor, 128);
                // The state list is matched in order, so a disabled button takes the
                // half-transparent colour and an enabled one takes the full brand colour.
                ColorStateList colorStateList = new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_enabled},
                                new int[]{android.R.attr.state_enabled}
                        },
                        new int[]{
                                trackColor, baseColor
                        }
                );
                backButton.setImageTintList(colorStateList);
                forwardButton.setImageTintList(colorStateList);
                seekBar.getProgressDrawable().setColorFilter(baseColor, PorterDuff.Mode.SRC_IN);
                seekBar.getThumb().setColorFilter(baseColor, PorterDuff.Mode.SRC_IN);
            }
        }
        backButton.setOnClickListener(this::onBackClicked);
        forwardButton.setOnClickListener(this::onForwardClicked);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made in code by showPage are ignored; only user drags are handled here.
                if (!fromUser) {
                    return;
                }
                // While dragging, only the seek bar and label are updated without loading a page,
                // for example dragging to progress 4 shows page 5 while the web view stays on the
                // old point.
                showPage(seekBar.getProgress(), false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The page itself loads only when the drag ends on a different index; goToPage
                // then loads it and updates currentIndex.
                if (seekBar.getProgress() != currentIndex) {
                    goToPage(seekBar.getProgress());
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without a context the receiver cannot be unregistered, so the method just returns.
        if (getContext() == null) {
            return;
        }
        BroadcastManager.unregisterReceiver(getContext(), statusReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.wp_education_book_menu_contents) {
            showTableOfContents();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public EducationElementList getElementList() {
        // Exposed to the table of contents through TocHost; null until the element list has
        // loaded.
        return elements;
    }

    @Nullable
    @Override
    public EducationTitle getTitle() {
        // Also part of TocHost; null until the titles list has delivered a matching title.
        return title;
    }

    @Override
    public void onRetainedConfigurationChange() {
    }

    @Override
    public boolean handleBackNavigation() {
        // Handles back presses only while a web blob HTML file is shown: the flag is cleared, and
        // true is returned only when the web view has history to go back to, leaving all other
        // back presses to the host.
        WebView webView = webViewFragment.getWebView();
        boolean handledBack = false;
        if (webViewFragment.isShowingWebBlobHtmlFile()) {
            // Hide the WebBlob HTML Page
            webViewFragment.setIsShowingWebBlobHtmlFile(false);
            if (webView.canGoBack()) {
                handledBack = true;
                webView.goBack();
            }
        }

        return handledBack;
    }

    @Override
    public void onPageSelected(@Nullable String elementKey) {
        // The table of contents reports pages by element key; a key that matches no point leaves
        // the current page unchanged.
        Integer elementIndex = findPageIndex(elementKey);
        if (elementIndex != null) {
            goToPage(elementIndex);
        }

        // The dialog is dismissed whether or not a page was found.
        dismissTableOfContents();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated fragment reopens the same point instead of the title's stored
        // position.
        outState.putInt(KEY_CURRENT_INDEX, currentIndex);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Flushes batched encounter status changes whenever the fragment leaves the foreground.
        if (statusTracker != null) {
            statusTracker.flushNow();
        }

        // Stop any media playing in the page.
        if (webViewFragment != null) {
            // Asks the loaded page to pause its media so audio or video does not keep playing in
            // the background.
            webViewFragment.runJavascript("$$WP.Education.Utilities.PauseMedia()", null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity title comes from the factory arguments and is pushed to the host each time
        // the fragment resumes.
        if (componentHost != null && activityTitle != null) {
            componentHost.setComponentTitle(activityTitle);
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void observeViewModels() {
        if (getActivity() != null) {
            // The titles view model is scoped to the activity, so a titles list loaded by another
            // screen of the same activity is reused here.
            TitlesViewModel titlesViewModel = new ViewModelProvider(getActivity()).get(TitlesViewModel.class);
            titlesViewModel.setErrorListener(this::showLoadError);
            observeTitles();
        }

        // The book view model is scoped to this fragment, so the loaded elements survive
        // configuration changes of the fragment.
        EducationBookViewModel viewModel = new ViewModelProvider(this).get(EducationBookViewModel.class);
        viewModel.setErrorListener2(this::showLoadError);
        observeElements();
    }

    private void observeTitles() {
        if (getActivity() != null) {
            TitlesViewModel viewModel = new ViewModelProvider(getActivity()).get(TitlesViewModel.class);
            LiveData<EducationTitlesList> titles = null;
            // Encounter context wins over patient context, in line with getPatientContext.
            if (encounterContext != null) {
                titles = viewModel.getEncounterTitles(encounterContext);
            } else if (patientContext != null) {
                titles = viewModel.getPatientTitles(patientContext);
            }
            if (titles != null) {
                titles.observe(this, titlesObserver);
                // A value already cached in the LiveData is applied at once instead of waiting for
                // the observer.
                if (titles.getValue() != null) {
                    setTitle(titles.getValue().findTitle(titleId));
                }
            }
        }
    }

    private void observeElements() {
        EducationBookViewModel viewModel = new ViewModelProvider(this).get(EducationBookViewModel.class);
        LiveData<EducationElementList> elements = null;
        if (encounterContext != null) {
            elements = viewModel.getBookForEncounter(titleId, encounterContext);
        } else if (patientContext != null) {
            elements = viewModel.getBook(titleId, patientContext);
        }
        if (elements != null) {
            elements.observe(this, elementsObserver);
            if (elements.getValue() != null) {
                setElements(elements.getValue());
            }
        }
    }

    private void onBackClicked(View view) {
        showPreviousPage();
    }

    private void onForwardClicked(View view) {
        showNextPage();
    }

    private void showPreviousPage() {
        // At index 0 there is no previous page, so the click does nothing.
        if (currentIndex > 0) {
            goToPage(currentIndex - 1);
        }
    }

    private void showNextPage() {
        // For a book of 5 points the forward button stops at index 4, because 4 < 5 - 1 is false.
        if (elements != null && currentIndex < elements.getPoints().size() - 1) {
            goToPage(currentIndex + 1);
        }
    }

    private void initPage() {
        // Navigation stays disabled while the page opens; refreshPage calls showPage straight
        // after, which enables it again with the correct bounds.
        setNavigationEnabled(false);

        // Without a saved index, start from the title's stored position, or else the first point.
        if (currentIndex < 0) {
            if (title != null) {
                currentIndex = title.getPosition();
            }
        }
        // Covers a title without a stored position (a negative value) as well as a missing title.
        if (currentIndex < 0) {
            currentIndex = 0;
        }

        openPage(getCurrentElement());
    }

    private void goToPage(int index) {
        // Re-selecting the current index or a negative index is ignored, so a page already shown
        // is not reloaded.
        if (index == currentIndex || index < 0) {
            return;
        }

        // Indexes past the last point are ignored, as is any call made before the elements have
        // loaded.
        if (elements == null || index >= elements.getPoints().size()) {
            return;
        }

        currentIndex = index;

        EducationElement element = getCurrentElement();
        if (element == null) {
            return;
        }

        if (webViewFragment != null) {
            openPage(element);
        }

        if (title != null) {
            // The position is stored on the title so that the next initPage without a saved index
            // starts here.
            title.setPosition(index);
        }

        // Passing true moves the seek bar to the new index, which is needed when navigation came
        // from a button or the table of contents rather than the bar.
        showPage(index, true);
    }

    private void showTableOfContents() {
        if (title == null) {
            return;
        }

        // The tag used here is the one dismissTableOfContents looks up.
        TableOfContentsFragment toc = encounterContext != null
                ? TableOfContentsFragment.newInstance(encounterContext, true)
                : TableOfContentsFragment.newInstance(patientContext, false);
        toc.show(getChildFragmentManager(), "TableOfContents");
    }

    private void dismissTableOfContents() {
        TableOfContentsFragment toc =
                (TableOfContentsFragment)getChildFragmentManager().findFragmentByTag("TableOfContents");
        if (toc != null) {
            toc.dismiss();
        }
    }

    private void maybeShowTableOfContents() {
        // Only encounter content opens the table of contents on its own.
        if (encounterContext == null) {
            return;
        }
        EducationElementList elementList = getElementList();
        if (title == null || elementList == null) {
            return;
        }
        // show table of contents if there are at least 2 points and no points have user progression
        if (title.getPosition() < 0 && !elementList.hasProgress() && elementList.getPoints().size() > 1) {
            showTableOfContents();
        }
    }

    @Nullable
    private EducationElement getCurrentElement() {
        if (elements == null) {
            return null;
        }

        List<EducationElement> points = elements.getPoints();
        // Returns null when the index is past the end of the list, for example index 3 in a list
        // of 3 points.
        if (points == null || points.size() <= currentIndex) {
            return null;
        }

        return points.get(currentIndex);
    }

    /**
     * Null values from the LiveData are ignored, so a list that was already shown is kept.
     */
    private final Observer<EducationElementList> elementsObserver = value -> onElementsLoaded(value);

    private void onElementsLoaded(EducationElementList value) {
        if (value != null) {
            setElements(value);
        }
    }

    private void setElements(@NonNull EducationElementList elements) {
        this.elements = elements;
        // Each new list re-runs the render check, since either the elements or the title may
        // arrive first.
        refreshPage();
    }

    private void setControlsVisible(boolean visible) {
        if (controlsHolder != null) {
            controlsHolder.setVisibility(visible ? View.GONE : View.VISIBLE);
        }

        if (contentsMenuItem != null) {
            contentsMenuItem.setVisible(!visible);
        }
    }

    private final Observer<EducationTitlesList> titlesObserver = new Observer<EducationTitlesList>(){

        @Override
        public void onChanged(EducationTitlesList educationTitleds) {
            onTitlesChanged(educationTitleds);
        }

        private void onTitlesChanged(EducationTitlesList value) {
            if (value != null) {
                // The title is looked up by the id from the arguments in every new titles list.
                setTitle(value.findTitle(titleId));
            }
        }
    };

    private void setTitle(@NonNull EducationTitle title) {
        this.title = title;
        // Like setElements, this re-runs the render check so whichever value arrives last triggers
        // the first render.
        refreshPage();
    }

    private void refreshPage() {
        // Both the elements and the title are needed before anything can be rendered.
        if (elements == null || title == null) {
            return;
        }

        // The views are not created yet; the observers deliver the values again once started.
        if (webViewFragment == null || webViewFragment.isShowingWebBlobHtmlFile()) {
            // Nothing is rendered while a web blob HTML file is shown, so an arriving value does
            // not replace that file.
            return;
        }

        // initPage resolves currentIndex and loads the page, showPage syncs the seek bar and
        // label, and only then is the table of contents considered.
        initPage();
        showPage(currentIndex, true);
        maybeShowTableOfContents();
    }

    private void showPage(int position, boolean shouldSetPosition) {
        if (elements == null) {
            setControlsVisible(true);
            return;
        }

        setControlsVisible(false);
        setNavigationEnabled(true);

        // The seek bar range is 0 to size - 1, so a 4-point book uses progress values 0 through 3.
        seekBar.setMax(elements.getPoints().size() - 1);
        if (shouldSetPosition) {
            seekBar.setProgress(currentIndex, true);
        }

        Context context = getContext();
        if (context != null) {
            // The label shows a one-based page and the total, for example position 2 of 4 points
            // is passed as 3 and 4 to the format string.
            String format = context.getString(R.string.wp_education_book_navigation_current_page_number_label,
                    String.format(Locale.getDefault(), "%d", position + 1), // Display human-readable index.
                    String.format(Locale.getDefault(), "%d", elements.getPoints().size()));
            pageIndexText.setText(format);
        }
    }

    private void setNavigationEnabled(boolean enabled) {
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }
        if (forwardButton != null) {
            if (enabled && elements != null) {
                // Forward is enabled only before the last point; with 3 points and index 2 it is
                // disabled because 2 < 2 is false.
                boolean enableForward = currentIndex < elements.getPoints().size() - 1;
                forwardButton.setEnabled(enableForward);
            } else {
                forwardButton.setEnabled(false);
            }
        }
        if (backButton != null) {
            if (enabled) {
                boolean enableBack = currentIndex > 0;
                backButton.setEnabled(enableBack);
            } else {
                backButton.setEnabled(false);
            }
        }
        if (contentsMenuItem != null) {
            // Together with the invalidation below, this refreshes the contents item's enabled
            // state in the options menu.
            contentsMenuItem.setEnabled(enabled);
        }
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Show a standard message when the host WebService failed and offer to close the associated activity as appropriate.
     * @param exception the exception received from a failed WebService along with status information.
     */
    private void showLoadError(WebServiceFailedException exception) {
        // The loading indicator is hidden first whether or not the host takes over the error.
        loadingView.setVisibility(View.GONE);
        // Let the host handle the failure first; if it did, nothing more to show.
        if (componentHost != null && componentHost.handleWebServiceTaskFailedAndClose(exception)) {
            return;
        }

        // Fallback.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    private void openPage(@Nullable EducationElement element) {
        PatientContext context = getPatientContext();
        if(context == null || element == null) {
            return;
        }

        // The point's current status is sent as a code so the page can show the matching state.
        String pointStatus = EducationStatusEnum.getStatusCode(element.getStatus());
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("iedID", element.getElementId()));
        // The response button style is 0 for patient books and 2 for encounter books.
        params.add(new Parameter("ResponseButtonStyle", encounterContext == null ? "0" : "2"));
        params.add(new Parameter("PointStatus", pointStatus));
        IPEOrganization org = getPatientContext().getOrganization();
        // Only when the organization supports EMMI_EDUCATION are the element key and, for
        // encounters, the encounter identifier and universal identifier added.
        if (org != null && org.isFeatureAvailable(SupportedFeature.EMMI_EDUCATION)) {
            params.add(new Parameter("iedKey", element.getElementKey()));
            // getPatientContext returns the encounter context first, so this check succeeds
            // whenever the book was created for an encounter.
            if (getPatientContext() instanceof EncounterContext) {
                params.add(new Parameter("NowEncounterCSN", ((EncounterContext) getPatientContext()).getEncounter().getIdentifier()));
                params.add(new Parameter("NowEncounterUCI", ((EncounterContext) getPatientContext()).getEncounter().getUniversalIdentifier()));
            }
        }

        MyChartWebArgs args = new MyChartWebArgs(context, context, "patienteducation", params);
        webViewFragment.launchPage(args);
    }

    private void applyStatus(EducationStatusEnum status) {
        EducationElement element = getCurrentElement();
        if (element == null)
            return;

        // Each change appends a new timestamped entry to the point's status list rather than
        // replacing earlier ones.
        EducationStatus educationStatus = new EducationStatus(status, new Date());
        element.getStatusList().add(educationStatus);
        if (statusTracker != null) {
            // Only encounter books send the change to the batcher; patient books record it on the
            // element alone.
            statusTracker.recordStatus(status, element);
        }

        // Completion is recomputed after every change, so marking the last open point Done
        // completes the title.
        updateTitleCompletion();
    }

    /**
     * Applies the status matching the given status code to the current point.
     * @param code The status code; codes without a matching status are ignored.
     */
    public void setStatusFromCode(int code) {
        EducationStatusEnum status = null;

        // Codes map directly to statuses, for example 2 becomes Done; any other code leaves the
        // status null and nothing is applied.
        switch (code) {
            case 0:
                status = EducationStatusEnum.Unread;
                break;
            case 1:
                status = EducationStatusEnum.Read;
                break;
            case 2:
                status = EducationStatusEnum.Done;
                break;
            case 3:
                status = EducationStatusEnum.Hidden;
                break;
            case 4:
                status = EducationStatusEnum.Question;
                break;
        }

        if (status != null) {
            applyStatus(status);
        }
    }

    // Marks the title complete only when every point is Done; points without a status count as Unread.
    private void updateTitleCompletion() {
        if (elements == null || title == null) {
            return;
        }
        for (EducationElement element : elements.getPoints()) {

            if((element.getStatus() == null ? EducationStatusEnum.Unread : element.getStatus()) != EducationStatusEnum.Done) {
                title.setTitleComplete(false);
                return;
            }
        }
        title.setTitleComplete(true);
    }

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        private void handleStatusUpdate(@NonNull Intent intent, @NonNull EducationElement element) {
            // A missing status extra defaults to 0, which setStatusFromCode maps to Unread.
            int status = intent.getIntExtra("IEducationComponentAPI#EXTRA_EDUCATION_POINT_STATUS", 0);
            String elementId = intent.getStringExtra("IEducationComponentAPI#EXTRA_EDUCATION_POINT_IED_ID");
            // Updates for another point are dropped; ids are compared without regard to case, and
            // a missing id is also dropped.
            if (
                    elementId == null ||
                    !elementId.equalsIgnoreCase(element.getElementId())) {
                return;
            }
            // The status is applied to the element the user is viewing now, which the id check
            // above confirmed.
            setStatusFromCode(status);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = BroadcastGlobalsKt.unwrapAction(intent);
            if ("com.brivitra.patientengagement.education.broadcast.IEducationComponentAPI#ACTION_EDUCATION_POINT_STATUS_UPDATE".equals(action)) {
                // Broadcasts that arrive before the elements have loaded, or while the index has
                // no element, are ignored.
                Optional.ofNullable(getCurrentElement())
                        .ifPresent(element -> handleStatusUpdate(intent, element));
            }
        }
    };

    private void registerStatusReceiver(@NonNull Context context) {
        // Listens only for the point status update action, which the receiver checks again after
        // unwrapping the intent.
        BroadcastManager.registerLocalReceiver(
                context,
                statusReceiver,
                "com.brivitra.patientengagement.education.broadcast.IEducationComponentAPI#ACTION_EDUCATION_POINT_STATUS_UPDATE"
        );
    }

    @Nullable
    private PatientContext getPatientContext() {
        // An encounter context is preferred, so code that needs the patient works for both kinds
        // of book.
        if (encounterContext != null) {
            return encounterContext;
        }

        if (patientContext != null) {
            return patientContext;
        }

        return null;
    }

    @Nullable // Returns null if not found.
    private Integer findPageIndex(@Nullable String elementKey) {
        if (elements != null) {
            List<EducationElement> pointList = elements.getPoints();
            // A linear scan that returns the first point whose element key equals the given key,
            // compared with StringUtils.isEqual.
            for (int index = 0; index < pointList.size(); index++) {
                if (StringUtils.isEqual(pointList.get(index).getElementKey(), elementKey)) {
                    return index;
                }
            }
        }

        return null;
    }

}
