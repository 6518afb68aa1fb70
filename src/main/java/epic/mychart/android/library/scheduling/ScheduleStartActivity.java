/*
 * Runs the first step of appointment scheduling, where the user picks a reason for the visit and a
 * provider at a center. It chains three requests: scheduling information, then visit types for the
 * chosen reason, then providers. Each success callback starts the next step. Downloaded data lives
 * in RetainedState, which is handed over across activity recreation. The selection (reasonIndex,
 * providerId, centerId) is kept in fields, saved to a Bundle, and defaulted from account-keyed
 * preferences. Find Times writes the selection back to preferences and opens SlotsViewActivity. An
 * ACTION_COMPLETE intent instead routes back by Origin and finishes.
 */
package epic.mychart.android.library.scheduling;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.interfaces.IWPProvider;
import epic.mychart.android.library.appointments.AppointmentListFragment;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customadapters.ProviderListAdapter;
import epic.mychart.android.library.customadapters.SingleChoiceAdapter;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customviews.CustomButton;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.AsyncCallback;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Activity that implements the first screen of the appointment scheduling feature--select reason and provider/location.
 */
public class ScheduleStartActivity extends TitledMyChartActivity
{
    /**
     * Passed to the base class through getRetainedState and swapped in by handleRetainedObject, so
     * downloaded responses outlive the views; it is replaced, never cleared.
     */
    private RetainedState state = new RetainedState();

    //View references for mutable objects;
    private boolean buttonEnabled;
    private TextView reasonText;
    private TextView locationProviderText;
    private TextView locationText;
    private CustomButton findTimesButton;
    /**
     * Spinner beside the reason text; shown by initViews and hidden once updateReasonSection has a
     * reason to show.
     */
    private View reasonLoadingView;
    private ProviderImageView providerImage;
    /**
     * Provider spinner; showLoadingState shows it, and every path that finishes the provider
     * section hides it.
     */
    private View providerImageLoading;

    //References used in event handlers;
    private AlertDialog reasonDialog;
    /**
     * Made clickable only when providers exist, so the location dialog cannot be opened for a
     * reason with none.
     */
    private View locationProviderContainer;
    /**
     * Built on first use and reused; set back to null when the reason changes so the next open
     * builds a new list and adapter.
     */
    private AlertDialog locationDialog;
    /**
     * Sectioned adapter for the location dialog, refilled from providersByCategory on every open.
     */
    private ProviderListAdapter locationAdapter;
    /**
     * List inside the location dialog; its checked row is set from the flat index that
     * populateLocations returns.
     */
    private ListView locationList;

    //Sorted map of centers to their providers, kept in the same order as the location ListView.
    private final TreeMap<Category, ArrayList<Provider>> providersByCategory =
            new TreeMap<>(new CategoryComparator());

    /**
     * Read from the launching intent, MAIN_ACTIVITY when absent; passed on to SlotsViewActivity
     * and used to route an ACTION_COMPLETE intent.
     */
    private Origin origin;
    /**
     * Ids of the chosen provider and center, empty meaning none; saved in the Bundle and stored in
     * preferences as "center|provider^".
     */
    private String providerId = "", centerId = "";
    /**
     * Index into both state.categories and the scheduling reasons list, which hold the same items
     * since categories is filled from that list; -1 until a reason is picked.
     */
    private int reasonIndex = -1;
    /**
     * Set true at the end of refreshProviderDisplay and false by showLoadingState; the location
     * dialog ignores taps while it is false.
     */
    private boolean loaded;
    /**
     * Becomes true once updateReasonSection has shown a reason; until then the reason dialog
     * ignores taps.
     */
    private boolean reasonReady;

    /**
     * Starts the load chain, or resumes it from retained data after recreation.
     */
    @Override
    public void initialize()
    {
        // Fetches only when no retained info exists; otherwise reloadVisitTypes reuses cached
        // visit types and providers, so a rotation makes no new request.
        if (state.schedulingInfo == null)
        {
            CustomAsyncTask task = new CustomAsyncTask(this, new AsyncCallback<SchedulingInformation>()
            {
                @Override
                public void onSuccess(SchedulingInformation result)
                {
                    // Clearing before adding keeps categories from doubling up if this callback
                    // runs on a state that already held reasons.
                    state.schedulingInfo = result;
                    state.categories.clear();
                    state.categories.addAll(state.schedulingInfo.getReasons().getItems());
                    // A false result means nothing can be scheduled and a message is already
                    // shown, so the chain stops here.
                    if (updateReasonSection())
                    {
                        //Automatically select the first reason for visit;
                        loadVisitTypes(true);
                    }
                }

                @Override
                public void onFailure(ServiceResponse errorDetails)
                {
                    handleError(errorDetails, true);
                }
            });
            // The screen shows its own loading views, set up in initViews, instead of a progress
            // dialog.
            task.setShowProgress(false);
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);
            task.sendRequest("scheduling/information", null, SchedulingInformation.class, "SchedulingInformation");
        }
        else if (updateReasonSection())
        {
            reloadVisitTypes();
        }
    }

    /**
     * With refresh true, fetches visit types and then providers anew. With false, reuses what is
     * cached. For example, after a rotation with visitTypes retained, it goes straight to
     * loadProviders(false), which redraws from retained providers without a request.
     */
    public void loadVisitTypes(final boolean refresh)
    {
        // With no reason chosen, loadProviders only updates the provider section, so the
        // visit-type fetch is skipped.
        if (reasonIndex < 0 || (state.visitTypes != null && !refresh))
        {
            reloadProviders();
            return;
        }
        // This runs before the request, so selectedProvider from the previous reason is cleared
        // and Find Times is disabled while loading.
        showLoadingState();
        CustomAsyncTask task = new CustomAsyncTask(this, new AsyncCallback<VisitTypesInformation>()
        {
            @Override
            public void onSuccess(VisitTypesInformation visitTypesInformation)
            {
                state.visitTypes = visitTypesInformation;
                // Passes refresh on, so a forced visit-type load also forces a new provider load.
                loadProviders(refresh);
            }

            @Override
            public void onFailure(ServiceResponse errorDetails)
            {
                handleError(errorDetails, false);
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);
        task.setShowProgress(false);
        // The reason id comes from the scheduling reasons list, which shares its order with
        // state.categories, so reasonIndex selects the same reason in both.
        task.sendRequest("scheduling/visitTypes", new String[]{state.schedulingInfo.getReasons().getItems().get(reasonIndex).getId()},
                VisitTypesInformation.class, "VisitTypeInformation");
    }

    /**
     * Loads providers for the chosen reason when visit types say it is schedulable; otherwise
     * shows a message. Cached providers are used unless refresh is true.
     */
    public void loadProviders(final boolean refresh)
    {
        if (reasonIndex < 0)
        {
            updateProviderSection();
            return;
        }
        // This branch leaves loaded unchanged and the provider text as it was; it only hides the
        // spinner and shows the message.
        if (state.visitTypes == null || !state.visitTypes.isSchedulable())
        {
            providerImageLoading.setVisibility(View.GONE);
            showMessageWithoutTitle(R.string.wp_locationandprovider_cannotscheduleforreason);
        }
        else if (state.providersInfo == null || refresh)
        {
            showLoadingState();
            CustomAsyncTask task = new CustomAsyncTask(this, new AsyncCallback<ProvidersInformation>()
            {
                @Override
                public void onSuccess(ProvidersInformation information)
                {
                    state.providersInfo = information;
                    updateProviderSection();
                }

                @Override
                public void onFailure(ServiceResponse errorDetails)
                {
                    handleError(errorDetails, false);
                }
            });
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);
            task.setShowProgress(false);
            task.sendRequest("scheduling/providers", new String[]{state.schedulingInfo.getReasons().getItems().get(reasonIndex).getId()},
                    ProvidersInformation.class, "SchedulingProvidersInformation");
        }
        else
        {
            updateProviderSection();
        }
    }

    private void reloadProviders()
    {
        loadProviders(false);
    }

    private void reloadVisitTypes()
    {
        loadVisitTypes(false);
    }

    /**
     * Builds the intent that brings the user back here after booking. handleIntent sees
     * ACTION_COMPLETE, routes by origin, and finishes; the csn extra is read only for
     * APPOINTMENTS_ACTIVITY.
     */
    public static Intent createCompleteIntent(Context context, String csnId, Origin origin)
    {
        Intent intent = new Intent(context, ScheduleStartActivity.class);
        intent.setAction("epic.mychart.android.library.scheduling.library.ACTION_COMPLETE");
        intent.putExtra("epic.mychart.android.library.scheduling.library.EXTRA_CSN", csnId);
        intent.putExtra("epic.mychart.android.library.scheduling.library.EXTRA_ORIGIN", origin);
        return intent;
    }

    public static Intent createStartIntent(Context context, Origin origin)
    {
        return createStartIntentForProvider(context, origin, null);
    }

    /**
     * Builds the same ACTION_START intent as createStartIntent, carrying only the origin.
     */
    public static Intent createStartIntentForProvider(Context context, Origin origin, IWPProvider provider)
    {
        Intent intent = new Intent(context, ScheduleStartActivity.class);
        intent.setAction("epic.mychart.android.library.scheduling.library.ACTION_START");
        intent.putExtra("epic.mychart.android.library.scheduling.library.EXTRA_ORIGIN", origin);
        return intent;
    }

    /**
     * Adopts the RetainedState from a previous instance so initialize can skip the scheduling
     * request. A null keeps the fresh empty state.
     */
    @Override
    public boolean handleRetainedObject(Object state)
    {
        if (state != null)
        {
            this.state = (RetainedState) state;
            return false;
        }
        return false;
    }

    @Override
    public Object getRetainedState()
    {
        return state;
    }

    /**
     * isComplete needs all three responses and at least one reason, so onContentReady can
     * dereference them.
     */
    @Override
    public boolean isContentAvailable()
    {
        return state != null && state.isComplete();
    }

    @Override
    public boolean isContentLoaded()
    {
        return false;
    }

    /**
     * Redraws both sections from retained data; updateReasonSection may pick a default reason and
     * refreshProviderDisplay a default provider.
     */
    @Override
    public void onContentReady()
    {
        updateReasonSection();
        updateProviderSection();
    }

    @Override
    public void onContentUnavailable()
    {
    }

    /**
     * buttonEnabled only turns true where selectedProvider is non-null and reasonIndex is a real
     * index, so the lookups below have a provider and a reason.
     */
    public void onFindAvailableTimes(View sourceView)
    {
        if (buttonEnabled)
        {
            saveSelectionPreferences();

            //Start SlotsViewActivity for the selected provider's departments in the selected center
            HashMap<String, ArrayList<String>> serversAndLocations = new HashMap<>(1);
            // One entry keyed by provider id. Example: the provider has departments D1, D2 and D3,
            // and only D1 and D3 are in the chosen center; the list becomes [D1, D3]. An id
            // missing from the departments list is skipped.
            serversAndLocations.put(state.selectedProvider.getId(), new ArrayList<>(state.selectedProvider.getDepartmentIds().size()));
            ArrayList<epic.mychart.android.library.sharedmodel.Department> locations = state.providersInfo.getDepartments().getItems();
            // Keeps only the selected provider's departments that belong to the chosen center;
            // indexOf matches on a Department built from the id; ids not in the list are skipped.
            for (String location : state.selectedProvider.getDepartmentIds())
            {
                int departmentIndex = locations.indexOf(new epic.mychart.android.library.sharedmodel.Department(location));
                if (departmentIndex < 0)
                {
                    continue;
                }
                epic.mychart.android.library.sharedmodel.Department possibleMatch =
                        locations.get(departmentIndex);
                if (centerId.equals(possibleMatch.getCategory().getId()))
                {
                    serversAndLocations.get(state.selectedProvider.getId()).add(location);
                }
            }
            // The visit-type date range, reason index, provider and origin go along so the slot
            // screen can search and later route completion.
            Intent slotsIntent = SlotsViewActivity.createIntent(this, serversAndLocations, state.visitTypes.getStartDate(),
                    state.visitTypes.getEndDate(), reasonIndex, state.selectedProvider, origin);
            // SINGLE_TOP reuses a SlotsViewActivity already at the top of the task instead of
            // stacking another.
            slotsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(slotsIntent);
        }
        else
        {
            // Reached when the button is pseudo-disabled; the click still arrives, so the user
            // gets a prompt instead of nothing.
            showMessageWithoutTitle(R.string.wp_locationandprovider_selectprovider);
        }
    }

    /**
     * Lets an ACTION_COMPLETE intent sent to a running instance close it; origin is also re-read
     * from the new intent.
     */
    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Opens the center and provider picker. Before showing it, the picker is rebuilt from current
     * providers and the current selection is checked.
     */
    @SuppressLint("InflateParams") //We need to use null for the parent because it doesn't have a known layout before inflating.
    public void onProviderLocation(View sourceView)
    {
        // Until refreshProviderDisplay has run for the current data, providersInfo may be missing
        // or mid-reload.
        if (!loaded)
        {
            return;
        }
        // The map is rebuilt on every open. The returned position is a flat row index that counts
        // one header row per non-empty center.
        int position = populateLocations(providersByCategory);
        if (locationDialog == null)
        {
            //Build the location selection dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogView = getLayoutInflater().inflate(R.layout.wp_sch_location_and_provider, null);
            builder.setInverseBackgroundForced(true);
            locationAdapter = new ProviderListAdapter(this);
            locationList = (ListView) dialogView.findViewById(R.id.LocationAndProvider_List);
            locationList.setAdapter(locationAdapter);
            locationList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // position is a flat row from the sectioned adapter, so the center is
                    // recovered by counting rows below.
                    state.selectedProvider = (Provider) locationAdapter.getItem(position);
                    providerId = state.selectedProvider.getId();
                    //Find the category of this provider
                    int index = 0;
                    // Each center takes one header row plus its providers. Example: A with 2
                    // providers, B with 3 gives rows A0 P1 P2 B3 P4 P5 P6. A click on 5 makes
                    // index 3 after A (not past 5), then 7 after B, so centerId is B's id.
                    for (Category category : providersByCategory.keySet())
                    {
                        index += providersByCategory.get(category).size() + 1;
                        if (index > position)
                        {
                            centerId = category.getId();
                            break;
                        }
                    }
                    // selectedProvider is already set, so refreshProviderDisplay keeps it and
                    // shows the name of the center matching centerId.
                    updateProviderSection();
                    locationDialog.dismiss();
                }
            });
            builder.setView(dialogView);
            locationDialog = builder.create();
        }
        //Update the location and provider list
        locationAdapter.clearSections();
        // Sections are added in TreeMap order, the same order computeSelectedIndex and the click
        // handler count in, so flat positions agree.
        for (Category categoryName : providersByCategory.keySet())
        {
            locationAdapter.addSection(categoryName.getName(), new ProviderSection(
                    this, providersByCategory.get(categoryName)));
        }
        locationAdapter.notifyDataSetChanged();
        //Display the dialog
        locationDialog.show();
        //Re-set the provider/location selection to whatever it was last time;
        if (position >= 0)
        {
            // Checks the remembered row after the dialog is shown; setSelectionFromTop scrolls it
            // to 80 pixels below the list top.
            locationList.setItemChecked(position, true);
            locationList.setSelectionFromTop(position, 80);
        }
        else
        {
            // No earlier choice was found in the current lists, so no row is checked and the list
            // starts at the top.
            locationList.clearChoices();
            locationList.setSelectionFromTop(0, 0);
        }
    }

    /**
     * Opens the reason picker, built once over state.categories and reused. Picking a different
     * reason reloads visit types and providers.
     */
    @SuppressLint("InflateParams") //We need to use null for the parent because it doesn't have a known layout before inflating.
    public void onReasonForVisit(View sourceView)
    {
        // Blocked until updateReasonSection has shown a reason, since the list and reasonIndex are
        // not ready before.
        if (!reasonReady)
        {
            return;
        }
        if (reasonDialog == null)
        {
            //Build the reason for visit dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setInverseBackgroundForced(true);
            builder.setTitle(R.string.wp_reasonforvisit_title);
            reasonDialog = builder.create();
            View dialogView = reasonDialog.getLayoutInflater().inflate(R.layout.wp_sch_reason_for_visit, null);
            ((TextView) dialogView.findViewById(R.id.ReasonForVisit_Instructions)).setText(
                    CustomStrings.getStringValue(this, CustomStrings.StringType.SCHEDULE_REASON_FOR_VISIT_NOTE));
            SingleChoiceAdapter adapter = new SingleChoiceAdapter(this, state.categories);
            ListView reasonList = (ListView) dialogView.findViewById(R.id.ReasonForVisit_Reasons);
            reasonList.setAdapter(adapter);
            // Only the first build checks reasonIndex here; later opens keep whatever row the
            // ListView last checked.
            reasonList.setItemChecked(reasonIndex, true);
            reasonList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Re-picking the current reason skips the reload and keeps the existing
                    // provider.
                    if (position != reasonIndex)
                    {
                        // Drops the old location dialog so the next open builds it again for the
                        // new reason's providers.
                        locationDialog = null;
                        reasonIndex = position;
                        // loadVisitTypes(true) runs showLoadingState synchronously, clearing
                        // selectedProvider, so the check below is skipped for a new reason.
                        if (updateReasonSection())
                        {
                            loadVisitTypes(true);
                        }
                    }
                    // Re-enables Find Times when the same reason was picked again and a provider
                    // is still chosen.
                    if (state.selectedProvider != null )
                    {
                        setFindTimesEnabled(true);
                    }
                    reasonDialog.dismiss();
                }
            });
            reasonDialog.setView(dialogView);
            // Gives the dialog an owning activity.
            reasonDialog.setOwnerActivity(this);
        }
        reasonDialog.show();
    }

    /**
     * Restores the selection saved by saveState with the same keys. A restored reasonIndex of 0 or
     * more stops updateReasonSection from picking a default.
     */
    @Override
    public void loadState(Bundle savedInstanceState)
    {
        buttonEnabled = savedInstanceState.getBoolean("is_button_enabled");
        reasonIndex = savedInstanceState.getInt("reason_for_visit_index");
        providerId = savedInstanceState.getString("ser_id");
        centerId = savedInstanceState.getString("center_id");
    }

    @Override
    public void saveState(Bundle outState)
    {
        outState.putBoolean("is_button_enabled", buttonEnabled);
        outState.putInt("reason_for_visit_index", reasonIndex);
        outState.putString("ser_id", providerId);
        outState.putString("center_id", centerId);
    }

    /**
     * Reads origin, and for ACTION_COMPLETE sends the user back by origin and finishes; any other
     * action leaves the screen running.
     */
    private void handleIntent(Intent intent)
    {
        // A missing extra yields null, which falls back to MAIN_ACTIVITY below.
        origin = (Origin) intent.getSerializableExtra("epic.mychart.android.library.scheduling.library.EXTRA_ORIGIN");
        if (origin == null)
        {
            origin = Origin.MAIN_ACTIVITY;
        }

        // A null-safe check on the action; ACTION_START and intents without an action skip the
        // routing.
        if (intent.getAction() != null && intent.getAction().equals("epic.mychart.android.library.scheduling.library.ACTION_COMPLETE"))
        {
            switch (origin)
            {
                // Returns to the appointment list only when that fragment reports itself active;
                // otherwise this activity just finishes.
                case APPOINTMENTS_ACTIVITY:
                    //Return to the appointment list
                    if (AppointmentListFragment.isActive())
                    {
                        String csnId = intent.getStringExtra("epic.mychart.android.library.scheduling.library.EXTRA_CSN");
                        Intent appointments = AppointmentListFragment.buildLaunchIntent(this, csnId, null);
                        if (appointments != null)
                        {
                            // CLEAR_TOP brings an existing instance of the target to the front and
                            // closes the activities above it.
                            appointments.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(appointments);
                        }
                    }
                    break;
                case MAIN_ACTIVITY:
                    Intent main = MyChartManager.getMainActivityIntentInternal(this);
                    main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(main);
                    break;
                // Library callers get RESULT_OK from this activity; MESSAGE_BODY falls to default
                // and only finishes.
                case LIBRARY:
                    setResult(RESULT_OK);
                    break;
                default:
                    break;
            }
            // Every ACTION_COMPLETE path ends this screen, whatever the origin.
            finish();
        }
    }

    /**
     * Binds views, shows the loading state, and applies the organization theme colors when a theme
     * exists.
     */
    @Override
    public void initViews()
    {
        setTitle(BaseFeatureType.SCHEDULE_APPOINTMENT.getName(this));
        TextView headerText = (TextView) findViewById(R.id.ScheduleStart_Header);
        headerText.setText(CustomStrings.getStringValue(this, CustomStrings.StringType.SCHEDULE_HEADER));
        reasonText = (TextView) findViewById(R.id.ScheduleStart_ReasonForVisitValue);
        locationProviderText = (TextView) findViewById(R.id.ScheduleStart_LocationProviderValue);
        locationText = (TextView) findViewById(R.id.ScheduleStart_LocationProviderLocation);
        findTimesButton = (CustomButton) findViewById(R.id.ScheduleStart_FindAvailableTimes);
        findTimesButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onFindAvailableTimes(view);
            }
        });
        reasonLoadingView = findViewById(R.id.ScheduleStart_ReasonForVisitLoading);
        providerImage = (ProviderImageView) findViewById(R.id.ScheduleStart_LocationProviderImage);
        providerImageLoading = findViewById(R.id.ScheduleStart_LocationProviderImageLoading);
        locationProviderContainer = findViewById(R.id.ScheduleStart_LocationProviderContainer);
        // The reason section shows loading text and a spinner until updateReasonSection replaces
        // them.
        reasonText.setText(R.string.wp_loadingdialog_general);
        reasonLoadingView.setVisibility(View.VISIBLE);

        // With a null theme, the layout's own colors stay.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null)
        {
            findViewById(R.id.ScheduleStart_Content).setBackgroundColor(
                    theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));

           ((TextView) findViewById(R.id.ScheduleStart_ReasonForVisitHeader)).setTextColor(
                    theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
           ((TextView) findViewById(R.id.ScheduleStart_LocationProviderHeader)).setTextColor(
                    theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR));

            headerText.setBackgroundColor(
                    theme.getBrandedColor(this, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
        // Must follow the lookups above, since showLoadingState writes to those views and to
        // findTimesButton.
        showLoadingState();
    }

    @Override
    public int getLayoutResource()
    {
        return R.layout.wp_sch_schedule_start;
    }

    /**
     * With no providers loaded, or an empty list, shows the cannot-schedule text and makes the
     * container unclickable; otherwise draws the selection.
     */
    public void updateProviderSection()
    {
        providerImageLoading.setVisibility(View.GONE);
        if (state.providersInfo == null || state.providersInfo.getProviders().getItems().size() == 0)
        {
            locationProviderText.setText(R.string.wp_locationandprovider_cannotscheduleforreason);
            locationText.setText("");
            locationProviderContainer.setFocusable(false);
            locationProviderContainer.setClickable(false);
        }
        else
        {
            refreshProviderDisplay();
            locationProviderContainer.setFocusable(true);
            locationProviderContainer.setClickable(true);
        }
    }

    /**
     * handleIntent runs after super.onCreate, so a completion intent finishes before any loading
     * matters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    /**
     * Selects a reason for visit (the cached one, or else the first) and shows it.
     *
     * @return Whether any reasons for visit are available.
     */
    public boolean updateReasonSection()
    {
        // Also returns false when scheduling is not allowed; reasonReady then keeps its old value.
        if (!state.schedulingInfo.canSchedule() || state.categories.size() == 0)
        {
            showMessageWithoutTitle(R.string.wp_reasonforvisit_empty);
            return false;
        }
        // A default is chosen only when no reason is set yet, so an index restored from the Bundle
        // is kept.
        if (reasonIndex < 0)
        {
            // Stores a reason id per account, written by saveSelectionPreferences on Find Times.
            String cachedCategory = AppPreferences.getString(
                    AppPreferences.getAccountKey() + "Preference_Scheduling_Reason", "");
            if (cachedCategory.length() > 0)
            {
                //Find the category in the list
                Category cached = new Category();
                cached.setId(cachedCategory);
                // Found only if Category.equals matches a Category holding just this id; an id no
                // longer offered gives -1.
                reasonIndex = state.categories.indexOf(cached);
            }
            //Set the reason to the first one if we didn't find the cached one.
            if (reasonIndex < 0)
            {
                // Example: the cached id is missing, so indexOf gives -1 and the first reason is
                // used.
                reasonIndex = 0;
            }
        }
        String categoryName = state.categories.get(reasonIndex).toString();
        reasonText.setText(categoryName);
        reasonLoadingView.setVisibility(View.GONE);
        reasonReady = true;
        return true;
    }

    /**
     * Clears the UI and shows loading indicators
     */
    private void showLoadingState()
    {
        // Clearing the provider makes the next refreshProviderDisplay choose again from
        // preferences or a default.
        state.selectedProvider = null;
        locationProviderText.setText(R.string.wp_loadingdialog_general);
        locationText.setText("");
        providerImageLoading.setVisibility(View.VISIBLE);
        providerImage.setVisibility(View.GONE);
        // Blocks the location dialog until providers for the new request are drawn.
        loaded = false;
        setFindTimesEnabled(false);
    }

    /**
     * Fills out the location and provider fields using previously-stored data
     */
    private void refreshProviderDisplay()
    {
        // Picks a provider when none is held. It tries the one saved for this reason, then a lone
        // default found by findMatchingProviders, then shows the result.
        if (state.selectedProvider == null)
        {
            // The key includes reasonIndex, so each reason position remembers its own center and
            // provider in the form "center|provider^".
            String cached = AppPreferences.getString(AppPreferences.getAccountKey() + reasonIndex + "^" +
                    "Preference_Scheduling_Provider", "");
            if (cached.length() > 0)
            {
                // Example: "C12|P34^" gives centerId "C12" and providerId "P34".
                centerId = cached.substring(0, cached.indexOf("|"));
                providerId = cached.substring(cached.indexOf("|") + 1, cached.indexOf("^"));
                if (providerId.length() > 0 && centerId.length() > 0)
                {
                    // With both ids set, the match is that provider only if one of its departments
                    // lies in that center.
                    ArrayList<Provider> providers = findMatchingProviders();
                    if (providers != null && providers.size() > 0)
                    {
                        state.selectedProvider = providers.get(0);
                    }
                }
            }
            if (state.selectedProvider == null)
            {
                // With both ids cleared, findMatchingProviders looks for a single isPcp provider
                // whose departments fall in one center, and fills both ids as a side effect.
                centerId = providerId = "";
                ArrayList<Provider> providers = findMatchingProviders();
                if (providers != null && providers.size() > 0)
                {
                    state.selectedProvider = providers.get(0);
                }
            }
        }

        // Shows the provider, looks up the center name for centerId, and loads the photo.
        if (state.selectedProvider != null)
        {
            locationProviderText.setText(state.selectedProvider.getName());
            //Find center name
            for (Category category : state.providersInfo.getCenters().getItems())
            {
                if (centerId.equals(category.getId()))
                {
                    locationText.setText(category.getName());
                }
            }
            //Load image
            loadProviderImage(state.selectedProvider, providerImage, providerImageLoading);
            // Find Times also needs a reason, so it stays disabled while reasonIndex is -1.
            if (reasonIndex >= 0)
            {
                setFindTimesEnabled(true);
            }
        }
        else
        {
            // No provider could be chosen, so the ids are cleared and the dialog opens with
            // nothing checked.
            centerId = providerId = "";
            providerImageLoading.setVisibility(View.GONE);
            providerImage.setVisibility(View.GONE);
            locationProviderText.setText(R.string.wp_locationandprovider_selectprovider);
            locationText.setText("");
            setFindTimesEnabled(false);
        }
        // Set in both branches, so the location dialog opens even when nothing was preselected.
        loaded = true;
    }

    /**
     * Shows the selected provider's image if provider images are enabled.
     *
     * @param provider A Provider or Extension of a provider object.
     * @param providerImage The display element to receive the image
     * @param hideView The loading indicator, which is hidden.
     */
    private void loadProviderImage(Provider provider, ProviderImageView providerImage, View hideView)
    {
        hideView.setVisibility(View.GONE);

        // With provider photos disabled, the image view stays hidden.
        if (ImageLoader.isProviderPhotosEnabled())
        {
            providerImage.setVisibility(View.VISIBLE);
            providerImage.loadImage(provider, provider.getName());
        }
        else
        {
            providerImage.setVisibility(View.GONE);
        }
    }

    /**
     * Populates the locations collection with up-to-date provider information.
     *
     * @param locations The location->provider map to populate
     * @return The index of the list element corresponding to the current selection, or -1
     */
    private int populateLocations(TreeMap<Category, ArrayList<Provider>> locations)
    {
        // The same map is reused on every open, so old entries are dropped first.
        locations.clear();
        ArrayList<epic.mychart.android.library.sharedmodel.Department> allDepartments = state.providersInfo.getDepartments().getItems();
        HashMap<String, Category> nameToCategory = new HashMap<>();
        // Centers must be keyed before assignProviders, which only adds to lists that already
        // exist.
        mapCategories(nameToCategory, locations);
        assignProviders(allDepartments, nameToCategory, locations);
        return computeSelectedIndex(locations);
    }

    /**
     * Sorts each category's providers, removes empty categories and finds the selected provider's list position,
     * counting one header row per category.
     *
     * @param locations The location->provider map to populate
     * @return The index of the list element corresponding to the current selection, or -1
     */
    private int computeSelectedIndex(TreeMap<Category, ArrayList<Provider>> locations)
    {
        ArrayList<Category> emptyCategories = new ArrayList<>();
        boolean found = false;
        int index = 0;
        // The loop does not stop once found, so every remaining list is still sorted for the
        // dialog and every empty center recorded.
        for (Category category : locations.keySet())
        {
            if (locations.get(category).size() == 0)
            {
                //Empty categories are removed below and take no rows in the list
                emptyCategories.add(category);
                continue;
            }
            Collections.sort(locations.get(category));
            // When the center matches but the provider is not in it, found stays false and the
            // center's rows are counted like any other.
            if (centerId.equals(category.getId()))
            {
                int categoryIndex = 0;
                for (Provider provider : locations.get(category))
                {
                    categoryIndex++;
                    if (providerId.equals(provider.getId()))
                    {
                        index += categoryIndex;
                        found = true;
                        break;
                    }
                }
            }
            if (!found)
            {
                index += locations.get(category).size() + 1;
            }
        }
        // Removal happens after the loop, because removing keys while iterating keySet would break
        // the iteration.
        for (Category category : emptyCategories)
        {
            locations.remove(category);
        }
        return found ? index : -1;
    }

    /**
     * Enables or disables the Find Times button
     * @param enabled True to enable the button
     */
    private void setFindTimesEnabled(boolean enabled)
    {
        // The click listener still calls onFindAvailableTimes, which checks buttonEnabled and
        // shows a prompt when it is false.
        buttonEnabled = enabled;
        findTimesButton.setPseudoEnabled(enabled);
    }

    /**
     * Files each provider under the center of each of its departments. A provider with departments
     * in two centers appears under both.
     */
    private void assignProviders(ArrayList<epic.mychart.android.library.sharedmodel.Department> allDepartments, HashMap<String, Category> nameToCategory, TreeMap<Category, ArrayList<Provider>> locations)
    {
        ArrayList<Provider> providers = state.providersInfo.getProviders().getItems();
        for (Provider provider : providers)
        {
            for (String locationName : provider.getDepartmentIds())
            {
                //Find the category associated with this location
                int departmentIndex = allDepartments.indexOf(new epic.mychart.android.library.sharedmodel.Department(locationName));
                if (departmentIndex >= 0)
                {
                    // A department whose center is not among the centers gives a null category and
                    // list, so it is ignored.
                    Category category = nameToCategory.get(allDepartments.get(departmentIndex).getCategory().getId());
                    ArrayList<Provider> list = locations.get(category);
                    // contains stops a provider with several departments in one center from being
                    // listed twice.
                    if (list != null && !list.contains(provider))
                    {
                        list.add(provider);
                    }
                }
            }
        }
    }

    /**
     * Puts every center in the map with an empty list and indexes it by id, so assignProviders can
     * map a department's center id back to the exact key.
     */
    private void mapCategories(HashMap<String, Category> nameToCategory, TreeMap<Category, ArrayList<Provider>> locations)
    {
        for (Category category : state.providersInfo.getCenters().getItems())
        {
            locations.put(category, new ArrayList<>());
            nameToCategory.put(category.getId(), category);
        }
    }

    /**
     * @return The list of matching providers, or null if they conflict.
     */
    private ArrayList<Provider> findMatchingProviders()
    {
        ArrayList<Department> matches = new ArrayList<>();
        ArrayList<Provider> result = new ArrayList<>(1);

        boolean noProviderId = StringUtils.isNullOrWhiteSpace(providerId);
        boolean noCenterId = StringUtils.isNullOrWhiteSpace(centerId);
        Category center = null;

        // Because && binds tighter than ||, a provider matches if it isPcp while no id was given,
        // or if its id equals providerId.
        for (Provider provider : state.providersInfo.getProviders().getItems())
        {
            //Match criterion: PCP marked, or ID matches;
            if (noProviderId && provider.isPcp() || providerId.equals(provider.getId()))
            {
                // noProviderId was fixed before the loop, so a non-blank providerId here means an
                // earlier isPcp provider already claimed it; a second one voids the default.
                if (noProviderId && !StringUtils.isNullOrWhiteSpace(providerId))
                {
                    //We found a second PCP
                    centerId = providerId = "";
                    return null;
                }
                //Match criterion: department is in center specified;
                for (Department location : state.providersInfo.getDepartments().getItems())
                {
                    // Matches by id against the provider's department list; departments outside
                    // the provider's list add nothing.
                    if (provider.getDepartmentIds().indexOf(location.getId()) >= 0)
                    {
                        Category category = location.getCategory();
                        // noCenterId also stays fixed, so after the first department sets center,
                        // each later department must share that center or the default is voided.
                        if (noCenterId)
                        {
                            if (center == null)
                            {
                                centerId = category.getId();
                                center = category;
                            }
                            else if (!center.equals(category))
                            {
                                //The provider's locations are within multiple centers.
                                centerId = providerId = "";
                                return null;
                            }
                            matches.add(location); //Add every location of the provider
                        }
                        else if (category.getId().equals(centerId))
                        {
                            matches.add(location);
                        }
                    }
                }
                //Count the matches for the provider
                if (!noProviderId)
                {
                    // In id mode the loop stops at the first provider with that id; the result is
                    // empty if none of its departments lay in the center.
                    if (matches.size() > 0)
                    {
                        result.add(provider);
                    }
                    break;
                }
                else if (matches.size() > 0)
                {
                    // Records the isPcp provider's id so a second isPcp match is detected on a
                    // later pass.
                    providerId = provider.getId();
                    result.add(provider);
                }
            }
        }

        return result;
    }

    /**
     * Saves the reason id and this reason's center and provider in the formats that
     * updateReasonSection and refreshProviderDisplay read back. Called only once Find Times is
     * enabled, so reasonIndex and selectedProvider are set.
     */
    private void saveSelectionPreferences()
    {
        //Save reason
        Category reason = state.categories.get(reasonIndex);
        AppPreferences.putString(AppPreferences.getAccountKey() + "Preference_Scheduling_Reason",
                reason.getId());

        //Save provider & location
        String reasonId = AppPreferences.getAccountKey() + reasonIndex + "^";
        // This local copy is the selected provider's id and hides the field of the same name
        // within this method.
        String providerId = state.selectedProvider.getId();

        AppPreferences.putString(
                reasonId + "Preference_Scheduling_Provider", centerId + "|" + providerId + "^");
    }

    /**
     * Indicates what activity or feature launched the scheduling feature.
     */
    public enum Origin
    {
        /**
         * Only APPOINTMENTS_ACTIVITY, MAIN_ACTIVITY and LIBRARY get special handling on
         * completion; MESSAGE_BODY just finishes.
         */
        APPOINTMENTS_ACTIVITY, MAIN_ACTIVITY, MESSAGE_BODY, LIBRARY
    }

    /**
     * Downloaded responses and the chosen provider, kept across activity recreation through the
     * base class's retained-object calls.
     */
    public static class RetainedState
    {
        /**
         * Copy of the scheduling reasons, cleared and refilled on each scheduling response and
         * used by the reason dialog.
         */
        public final ArrayList<Category> categories = new ArrayList<>();
        SchedulingInformation schedulingInfo;
        ProvidersInformation providersInfo;
        VisitTypesInformation visitTypes;
        /**
         * Null until a provider is chosen; showLoadingState clears it whenever new visit types or
         * providers are requested.
         */
        public Provider selectedProvider;

        public boolean isComplete()
        {
            return providersInfo != null && visitTypes != null && schedulingInfo != null && categories.size() > 0;
        }
    }
}
