package epic.mychart.android.library.trackmyhealth.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.locales.FormatterUtil;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customadapters.SingleChoiceAdapter;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.fragments.TimePickerFragment;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.graphics.GraphLegend;
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetRowValueType;
import epic.mychart.android.library.trackmyhealth.enums.MetadataValues;
import epic.mychart.android.library.trackmyhealth.listeners.FlowsheetLoadListener;
import epic.mychart.android.library.trackmyhealth.listeners.LoadCallback;
import epic.mychart.android.library.trackmyhealth.listeners.ReadingsLoadListener;
import epic.mychart.android.library.trackmyhealth.models.CustomListOption;
import epic.mychart.android.library.trackmyhealth.models.DummyRowWithReadings;
import epic.mychart.android.library.trackmyhealth.models.Flowsheet;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetFakeMetadataRow;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetFakeMetadataRowWithReadings;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetInsulinRowWithReadings;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetRow;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetRowGroup;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetRowWithReadings;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetTwoRowsWithReadings;
import epic.mychart.android.library.trackmyhealth.models.GetReadingsResponse;
import epic.mychart.android.library.trackmyhealth.supportclasses.EpisodeReadingCache;
import epic.mychart.android.library.trackmyhealth.supportclasses.FlowsheetService;
import epic.mychart.android.library.trackmyhealth.supportclasses.TrackMyHealthUtils;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.NumberFormatUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.ViewUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A {@link Fragment} used for adding or editing measurements in a TrackMyHealthFlowsheet.
 */
public class AddFlowsheetReadingsFragment extends MyChartFragment
{
    private static final String EXTRA_EPISODE_ID = "epic.mychart.android.library.trackmyhealth.fragments.AddFlowsheetReadingsFragment#EXTRA_EPISODE_ID";
    private static final String EXTRA_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.fragments.AddFlowsheetReadingsFragment#EXTRA_FLOWSHEET";
    private static final String EXTRA_DATE = "epic.mychart.android.library.trackmyhealth.fragments.AddFlowsheetReadingsFragment#EXTRA_DATE";
    private static final String EXTRA_ROW_ID_READING_MAP = "epic.mychart.android.library.trackmyhealth.fragments.AddFlowsheetReadingsFragment#EXTRA_ROW_ID_READING_MAP";
    private static final String EXTRA_ROW_READONLY = "epic.mychart.android.library.trackmyhealth.fragments.AddFlowsheetReadingsFragment#EXTRA_ROW_READONLY";
    private static final String KEY_NOT_SHOW_AGAIN = "epic.mychart.android.library.trackmyhealth.fragments.AddFlowsheetReadingsFragment#KEY_NOT_SHOW_AGAIN";
    private static final String TAG_DATE_PICKER = "AddFlowsheetReadingsFragment#setupDateView";
    private static final String TAG_TIME_PICKER = "AddFlowsheetReadingsFragment#showTimePicker";
    private static final int READING_FETCH_ATTEMPT_LIMIT = 5;

    /**
     * A listener to be notified about the outcome of saving or deleting readings.
     */
    public interface ReadingsListener
    {
        /**
         * Called after readings were saved or deleted completely.
         */
        void onSaveFinished();

        /**
         * Called when the message about a partial save or delete has been dismissed.
         */
        void onDeleteFinished();

        /**
         * Called when saving or deleting readings failed.
         */
        void onSaveFailed();
    }

    private String episodeId;
    private boolean hasEpisodeId;
    private Flowsheet flowsheet;
    private boolean hasInstructions;
    private Date selectedDate = null;
    private final Calendar calendar = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
    private final Map readingsByRowId = new HashMap<>();
    private final Map customListIndexes = new HashMap<>();
    private final Map valuesByRowId = new HashMap<>();
    private final Map timesByRowId = new HashMap<>();
    private final Map rowsById = new HashMap<>();
    private final Map readingViewsByRowId = new HashMap<>();
    private final Map noneditableViewsByRowId = new HashMap<>();
    private boolean hasEdits;
    private boolean isValid = true;
    private boolean readOnly;
    private final AtomicBoolean isSaving = new AtomicBoolean(false);
    private ReadingsListener listener;
    private boolean pendingDelete;
    private float lastFontScale = -1;

    private View scrollView;
    private TextView bannerView;
    private TextView instructionsView;
    private View dateRootView;
    private TextView dateView;
    private LinearLayout rowsContainer;
    private CoreButton deleteButton;
    private View loadingView;
    private TextView loadingMessageView;

    private TextView selectedTimeView;
    private TextView focusedView;
    private View activeView;
    private FlowsheetRowWithReadings selectedRow;
    private AlertDialog customListDialog;
    private boolean skipNextFocus;
    private boolean isTimePickerShowing;
    private boolean isPairedTimePick;
    private TextView pendingFirstTimeView;
    private TextView pendingSecondTimeView;
    private Locale savedLocale;
    private int focusAttempts = 0;
    private FlowsheetInsulinRowWithReadings insulinRow;

    /**
     * Creates an instance of AddFlowsheetReadingsFragment.
     *
     * @param flowsheet The flowsheet that we are adding new entries to.
     *
     * @return An instance of AddFlowsheetReadingsFragment
     */
    public static AddFlowsheetReadingsFragment newInstance(Flowsheet flowsheet)
    {
        AddFlowsheetReadingsFragment fragment = new AddFlowsheetReadingsFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_FLOWSHEET, flowsheet);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Creates an instance of AddFlowsheetReadingsFragment.
     *
     * @param flowsheet The flowsheet that we are adding new entries to.
     * @param date The date that is prepopulated to the entry.
     * @param readings Map of current values of the flowsheet actives.
     * @param readOnly True if we are only viewing the readings and can't edit them; false if we can edit them
     *
     * @return An instance of AddFlowsheetReadingsFragment
     */
    public static AddFlowsheetReadingsFragment newInstanceWithReadings(Flowsheet flowsheet, Date date, HashMap readings, boolean readOnly)
    {
        AddFlowsheetReadingsFragment fragment = new AddFlowsheetReadingsFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_FLOWSHEET, flowsheet);
        arguments.putLong(EXTRA_DATE, date.getTime());
        if (readings != null && !readings.isEmpty())
        {
            arguments.putSerializable(EXTRA_ROW_ID_READING_MAP, readings);
        }
        arguments.putBoolean(EXTRA_ROW_READONLY, readOnly);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Creates an instance of AddFlowsheetReadingsFragment.
     *
     * @param episodeId The episode ID of the flowsheet to load.
     *
     * @return An instance of AddFlowsheetReadingsFragment
     */
    public static AddFlowsheetReadingsFragment newInstanceForEpisode(String episodeId)
    {
        AddFlowsheetReadingsFragment fragment = new AddFlowsheetReadingsFragment();
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_EPISODE_ID, episodeId);
        fragment.setArguments(arguments);
        return fragment;
    }

    // Starts deleting the readings of the given fragment
    public static void deleteReadings(AddFlowsheetReadingsFragment fragment)
    {
        fragment.startDeleteReadings();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The hosting activity must implement ReadingsListener. Save and delete results are
        // reported only through it.
        if (context instanceof ReadingsListener)
        {
            listener = (ReadingsListener)context;
        }
        else
        {
            // Fails fast when attached to a host that cannot receive the results.
            throw new ClassCastException(context.toString() + " must implement " + ReadingsListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null)
        {
            episodeId = getArguments().getString(EXTRA_EPISODE_ID);
            if (episodeId != null && !episodeId.isEmpty())
            {
                // We have an episode ID!  We need to make a service call before building the screen.
                hasEpisodeId = true;
                // With an episode ID, the flowsheet is loaded later in onViewCreated. Returning
                // here skips setup that needs a non-null flowsheet.
                return;
            }

            flowsheet = (Flowsheet)getArguments().getParcelable(EXTRA_FLOWSHEET);

            long dateInMillis = getArguments().getLong(EXTRA_DATE);
            // A value of 0 means the argument was absent (Bundle.getLong defaults to 0). The
            // selected date is then left null, and ensureSelectedTime picks it.
            if (dateInMillis > 0)
            {
                selectedDate = new Date(dateInMillis);
            }
            HashMap existingReadings = (HashMap)getArguments().getSerializable(EXTRA_ROW_ID_READING_MAP);
            if (existingReadings != null && !existingReadings.isEmpty())
            {
                readingsByRowId.clear();
                readingsByRowId.putAll(existingReadings);
            }

            readOnly = getArguments().getBoolean(EXTRA_ROW_READONLY, false);
        }

        // Metadata rows and strict metadata are added before the row map is built. That way the
        // fake metadata rows are in rowsById and can be looked up when validating and saving.
        flowsheet.addMetadataRows(getContext());
        addStrictMetadata(readingsByRowId);
        rebuildRowMap();
        ensureSelectedTime();
        // Kept so the default locale can be restored after the pickers override it.
        savedLocale = Locale.getDefault(); // To restore the locale if needed
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        if (!readOnly)
        {
            inflater.inflate(R.menu.wp_tmh_add_flowsheet_readings, menu);
        }

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        UiUtil.applyThemeToMenuItems(getContext(), menu, theme);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.wp_tmh_add_readings_fragment, container, false);

        scrollView = view.findViewById(R.id.wp_flowsheet_add_readings_scroll_view);
        bannerView = (TextView)view.findViewById(R.id.wp_flowsheet_add_readings_banner);
        instructionsView = (TextView)view.findViewById(R.id.wp_flowsheet_add_readings_instructions);
        dateRootView = view.findViewById(R.id.wp_flowsheet_add_readings_date_root);
        dateView = (TextView)view.findViewById(R.id.wp_flowsheet_add_readings_date);
        rowsContainer = (LinearLayout)view.findViewById(R.id.wp_flowsheet_add_reading_rows_container);
        deleteButton = (CoreButton)view.findViewById(R.id.wp_flowsheet_delete_readings);
        loadingView = view.findViewById(R.id.wp_flowsheet_update_readings);
        loadingMessageView = (TextView)loadingView.findViewById(R.id.wp_loading_message);

        // Apply background color theming
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null)
        {
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            bannerView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        if (!hasEpisodeId)
        {
            refreshAll();
        }
        else
        {
            loadingView.setVisibility(View.VISIBLE);

            // Load the Flowsheet by its episode ID.  We do not move on to populating the screen before we've loaded
            // this info.
            loadFlowsheet(this.episodeId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.wp_tmh_save_readings)
        {
            if (!readOnly)
            {
                validateAndSave();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Update font scaling if needed
        float fontScale = getResources().getConfiguration().fontScale;
        // A negative value means first resume. Values are redrawn only when the font scale changed
        // while the screen was away.
        if (lastFontScale >= 0 && lastFontScale != fontScale)
        {
            refreshReadingValues();
        }

        lastFontScale = fontScale;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so a finished network callback does not keep the detached activity alive.
        // Callbacks that use the listener after detach would find null.
        listener = null;
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // The cached row list is shared across screens. Rows this screen added (fake metadata
        // rows, the split insulin rows) are undone so the next screen sees the original layout.
        if (flowsheet != null)
        {
            // Undoes flowsheet.addMetadataRows from setup.
            flowsheet.removeMetadataRows();
            ArrayList rows = EpisodeReadingCache.rowsFor(flowsheet.getEpisodeId());
            removeFakeReadingRows(rows);
            // Puts the combined insulin row back in place of the two rows split out by
            // splitInsulinRow.
            reorderInsulinRows(rows);
        }
    }

    /**
     * Restores the locale that was the default when this screen was set up.  The date and time pickers pin the
     * default locale to the formatter locale, so the calling Activity is responsible for calling this at the
     * appropriate time.
     */
    public void restoreLocale()
    {
        /* If a picker is currently being shown, we don't want to restore the locale since the picker
        * will make use of the device's default locale. */
        if (!isTimePickerShowing && savedLocale != null)
        {
            Locale.setDefault(savedLocale);
        }
    }

    /**
     * Validates all new readings and prompts users to confirm or correct readings that look odd.
     * If any readings are invalid, an error message is shown to the user.
     */
    public void validateAndSave()
    {
        // In case one of the fields currently has focus and will lose focus as soon as the user taps save
        dateRootView.requestFocus();
        if (activeView != null)
        {
            activeView.clearFocus();
        }

        // isValid is set by onValueFocusChanged, which has already shown the error dialog.
        if (!isValid)
        {
            // onFocusChanged gave us feedback, so no need for anything else here.
            return;
        }

        // Every entered value of a day entry needs its own time; this check runs before range
        // validation.
        if (flowsheet.isDayEntry())
        {
            String error = getMissingTimeError();
            if (error != null)
            {
                DialogUtil.showMessageDialog(getContext(), error);
                return;
            }
        }

        String error = validateAll();
        if (error == null)
        {
            // The abnormal-value confirmation runs only once every value is in range. It then
            // leads to the save.
            confirmAbnormalReadings();
        }
        else
        {
            DialogUtil.showMessageDialog(getContext(), getString(R.string.wp_flowsheet_unexpected_value_alert_title), error);
        }
    }

    /**
     * Leaves the screen on a back press. The activity has already asked about unsaved edits
     * (shouldInterceptBackPress) before this runs, so this only puts the locale back and closes.
     *
     * @param hardwarePressed Whether the device's back button (rather than the title bar's) was pressed.
     */
    public void handleBackPressed(boolean hardwarePressed)
    {
        restoreLocale();
        if (getActivity() != null)
        {
            getActivity().finish();
        }
    }

    /**
     * Returns true if the user has made changes that would justify prompting them to confirm leaving this page.
     *
     * @return True if the fragment has unsaved changes; false otherwise
     */
    public boolean hasEdits()
    {
        return hasEdits;
    }

    // Fetches the metadata for the specified flowsheet
    private void loadFlowsheet(String episodeId)
    {
        FlowsheetService.getFlowsheetInfo(episodeId, new FlowsheetLoadListener()
        {
            @Override
            public void onFlowsheetLoaded(Flowsheet responseFlowsheet)
            {
                // An inactive flowsheet cannot take readings. The screen closes whether the
                // message is confirmed or dismissed.
                if (!responseFlowsheet.isActive())
                {
                    // The recorder is deactivated, close the page.
                    loadingView.setVisibility(View.GONE);
                    DialogUtil.showMessageDialog(getContext(), R.string.wp_flowsheet_status_inactive_message, new DialogUtil.DialogCallback()
                    {
                        @Override
                        public void onPositiveClick(DialogInterface dialog, int which)
                        {
                            if (getActivity() != null)
                            {
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            if (getActivity() != null)
                            {
                                getActivity().finish();
                            }
                        }
                    });
                    return;
                }

                flowsheet = responseFlowsheet;
                flowsheet.addMetadataRows(getContext());
                addStrictMetadata(readingsByRowId);
                rebuildRowMap();

                // For day entries the selected time comes from today's readings once they load
                // (see saveLocalReadings).
                if (!flowsheet.isDayEntry())
                {
                    ensureSelectedTime();
                }

                // Captured again because the flowsheet arrived asynchronously after onCreate
                // returned early.
                savedLocale = Locale.getDefault(); // To restore the locale if needed
                buildReadingRows();

                // The attempt count is shared with loadReadingsPage, so it must be reset before a
                // new load chain starts.
                focusAttempts = 0;     // Reset the # of times we've attempted to fetch readings.
                List allReadings = new LinkedList<>();
                // Loads everything from the earliest supported date to the end of today. Paging
                // works backwards from that end.
                loadReadingsPage(AddFlowsheetReadingsFragment.this.episodeId, DateUtil.getEarliestDate(), DateUtil.getEndOfDay(new Date()), allReadings);
            }

            @Override
            public void onError(ServiceResponse response)
            {
                loadingMessageView.setText(R.string.wp_generic_data_cannot_be_loaded_message);
                loadingView.setVisibility(View.GONE);
                onWebServiceTaskFailed(response, true);
            }
        });
    }

    // If readings are incomplete, notifies the user.
    private void showIncompleteLoadDialog(Date endDate)
    {
        // The preference key includes the account, so the choice is remembered per account.
        if (AppPreferences.getBoolean(getNotShowAgainKey(), false))
        {
            // The user's chosen to not see this dialog again
            return;
        }

        String title = getString(R.string.wp_flowsheet_incomplete_load_title);
        String message = getString(R.string.wp_flowsheet_incomplete_load_message, DateUtil.formatDateOfType(getContext(), endDate, DateUtil.DateFormatType.MEDIUM));
        String ok = getString(R.string.wp_flowsheet_too_many_readings_ok);
        String notPrompt = getString(R.string.wp_flowsheet_too_many_readings_not_prompt);
        DialogUtil.showConfirmDialog(getContext(), title, message, ok, notPrompt, new DialogUtil.ConfirmDialogCallback()
        {
            @Override
            public void onNegativeClick(DialogInterface dialog, int which)
            {
                // The negative button is "don't ask again" and stores the opt-out.
                AppPreferences.putBoolean(getNotShowAgainKey(), true);
            }

            @Override
            public void onPositiveClick(DialogInterface dialog, int which)
            {
                // No additional action is needed here.
            }

            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // No additional action is needed here.
            }
        });
    }

    // Triggers another service call for the specified flowsheet.  We keep asking for more until we have all readings
    // or have run out of attempts.
    private void loadReadingsPage(final String episodeId, final Date startDate, final Date endDate, final List allReadings)
    {
        // Every page request counts as one attempt. When the limit is passed, whatever has been
        // collected so far is kept, and the user is told that loading stopped at endDate.
        if (exceededFocusAttempts())
        {
            saveLocalReadings(episodeId, allReadings);
            showIncompleteLoadDialog(endDate);
        }
        else
        {
            FlowsheetService.getReadings(episodeId, startDate, endDate, new ReadingsLoadListener()
            {
                @Override
                public void onReadingsLoaded(GetReadingsResponse response)
                {
                    List readings = response.getReadings();
                    // Pages arrive newest first. Adding each page at the front keeps allReadings
                    // in ascending time order, which the binary search depends on.
                    allReadings.addAll(0, readings);

                    Date nextEndDate = response.getNextEndInstant();

                    // Both conditions are needed. A "more data" flag without an end instant would
                    // otherwise call again with a null date.
                    if (response.hasMoreData() && nextEndDate != null)
                    {
                        loadReadingsPage(episodeId, startDate, nextEndDate, allReadings);
                    }
                    else
                    {
                        saveLocalReadings(episodeId, allReadings);
                    }
                }

                @Override
                public void onError(ServiceResponse response)
                {
                    loadingMessageView.setText(R.string.wp_generic_data_cannot_be_loaded_message);
                    loadingView.setVisibility(View.GONE);
                    onWebServiceTaskFailed(response, true);
                }
            });
        }
    }

    // Stores the loaded readings in the EpisodeReadingCache and refreshes the screen.  For day entries, today's
    // readings become the current readings.
    private void saveLocalReadings(final String episodeId, List readings)
    {
        // Day entries edit today's readings. The current-readings map is rebuilt from the readings
        // just loaded, keeping only those taken today.
        if (flowsheet.isDayEntry())
        {
            // Organize readings by date
            Date todaysDate = new Date();
            readingsByRowId.clear();
            Iterator iterator = readings.iterator();

            while (iterator.hasNext())
            {
                FlowsheetReading reading = (FlowsheetReading)iterator.next();
                if (DateUtil.isSameDay(reading.getInstantTaken(), todaysDate))
                {
                    // Keyed by row ID. When two readings of the same row fall on today, the later
                    // one in the list wins, which is the more recent one given ascending order.
                    readingsByRowId.put(reading.getRowId(), reading);
                }
            }

            // Add metadata back into the map
            addStrictMetadata(readingsByRowId);
            ensureSelectedTime();
        }

        // A copy is handed to the cache, so later changes to the local list do not reach it.
        EpisodeReadingCache.storeReadings(episodeId, new ArrayList<>(readings));
        loadingView.setVisibility(View.GONE);
        refreshAll();
    }

    // Structures and fills out all the row views.
    private void populateReadingRows()
    {
        // First, determine if we'll show the little info icons.  If any row has instructions, rows without info keep
        // the space of their icon.
        for (FlowsheetRow row : (List<FlowsheetRow>)flowsheet.getRows())
        {
            if (!StringUtils.isNullOrWhiteSpace(row.getInstructions()))
            {
                hasInstructions = true;
                break;
            }
        }

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // The cached row list is changed in place below. onStop undoes those changes.
        final List flowsheetRows = EpisodeReadingCache.rowsFor(flowsheet.getEpisodeId());
        addFakeMetadataRows(getContext(), flowsheetRows);
        splitInsulinRow(flowsheetRows);

        for (final FlowsheetRowWithReadings row : (List<FlowsheetRowWithReadings>)flowsheetRows)
        {
            // Dummy rows only carry a section title, so there is no reading cell to build.
            if (row instanceof DummyRowWithReadings)
            {
                addSectionHeader(row, inflater);
                continue;
            }

            // Grab the views
            View flowsheetRowView = inflater.inflate(R.layout.wp_tmh_add_reading_cell, rowsContainer, false);
            final TextView nameView = (TextView)flowsheetRowView.findViewById(R.id.wp_flowsheet_row_name);
            final ImageView infoIcon = (ImageView)flowsheetRowView.findViewById(R.id.wp_flowsheet_row_more_info);
            final TextView timeView = (TextView)flowsheetRowView.findViewById(R.id.wp_flowsheet_row_time);
            final EditText readingValue = (EditText)flowsheetRowView.findViewById(R.id.wp_flowsheet_row_reading);
            final TextView noneditableReading = (TextView)flowsheetRowView.findViewById(R.id.wp_flowsheet_row_reading_noneditable);
            final TextView slashView = (TextView)flowsheetRowView.findViewById(R.id.wp_flowsheet_row_reading_slash);
            final EditText secondReadingValue = (EditText)flowsheetRowView.findViewById(R.id.wp_flowsheet_row_reading2);
            final TextView secondNoneditableReading = (TextView)flowsheetRowView.findViewById(R.id.wp_flowsheet_row_reading2_noneditable);
            final TextView unitView = (TextView)flowsheetRowView.findViewById(R.id.wp_flowsheet_row_reading_unit);
            flowsheetRowView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            slashView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

            // Set traversal order as we like it.
            ViewCompat.setAccessibilityDelegate(infoIcon, new AccessibilityDelegateCompat()
            {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info)
                {
                    // Screen readers read name, then info icon, then value, whatever the layout
                    // order.
                    info.setTraversalAfter(nameView);
                    super.onInitializeAccessibilityNodeInfo(host, info);
                }
            });

            ViewCompat.setAccessibilityDelegate(readingValue, new AccessibilityDelegateCompat()
                    {
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info)
                        {
                            info.setTraversalAfter(infoIcon);
                            super.onInitializeAccessibilityNodeInfo(host, info);
                        }
                    }
            );

            // Configure info icon
            setupInfoIcon(row, infoIcon);

            // Add the name text
            nameView.setText(row.getDescription());

            // Add time view if it needs to be interactable on this one
            setupTimeView(row, timeView);

            // Figure out our reading/readings and set them as we need to
            FlowsheetReading reading = (FlowsheetReading)readingsByRowId.get(row.getUnits());

            // Rows whose single reading is picked from a list
            if (row.isGraphable())
            {
                setupSingleReading(row, reading, flowsheetRowView, unitView, slashView, timeView);
            }
            // The rest
            else
            {
                setRowDescription(row, unitView);
                setupReadingCell(row, reading,flowsheetRowView, nameView,
                        timeView, readingValue, noneditableReading, slashView, secondReadingValue, secondNoneditableReading, unitView);
            }

            rowsContainer.addView(flowsheetRowView);
        }
    }

    // Shows the row's units, if there are any
    private void setRowDescription(FlowsheetRowWithReadings row, TextView unitView)
    {
        // Two-value rows fall back to the second row's comment when the first has none.
        String units = row.getComment();
        if (StringUtils.isNullOrWhiteSpace(units) && row instanceof FlowsheetTwoRowsWithReadings)
        {
            units = ((FlowsheetTwoRowsWithReadings)row).getSecondComment();
        }

        if (!StringUtils.isNullOrWhiteSpace(units))
        {
            unitView.setText(units);
            unitView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inserts a fake metadata row right after each matching real row, unless one is already there.
     * This makes repeated calls (for example after returning to the screen) add nothing new.
     */
    private void addFakeMetadataRows(Context context, List rows)
    {
        ArrayList<Integer> indexesToInsertMetadata = new ArrayList<>();

        // Scanning backwards collects indexes from highest to lowest. Each insertion then shifts
        // only positions after it, so the indexes not yet used stay valid.
        for (int i = rows.size() - 1; i >= 0; i--)
        {
            FlowsheetRowWithReadings row = (FlowsheetRowWithReadings)rows.get(i);
            int rowType = row.getSortOrder();
            // Blood glucose rows (outside day entry) and VO2 max rows
            if ((rowType == 32012 && !flowsheet.isDayEntry()) ||
                    rowType == 32069)
            {
                // Checks the next position for an existing fake row, so metadata rows are not
                // added twice.
                boolean metadataRowExists = rows.size() > i + 1 && rows.get(i + 1) instanceof FlowsheetFakeMetadataRowWithReadings;
                if (!metadataRowExists)
                {
                    indexesToInsertMetadata.add(i);
                }
            }
        }

        for(int index : indexesToInsertMetadata)
        {
            FlowsheetRow existingRow = ((FlowsheetRowWithReadings)rows.get(index)).getRow();
            FlowsheetFakeMetadataRowWithReadings fakeRow = null;
            // Chooses the kind of fake row from the real row's type code. Any other code adds
            // nothing.
            if (existingRow.getTypeCode() == 32012)
            {
                fakeRow = createFakeMetadataRow(context, existingRow, GraphLegend.MetadataType.BLOOD_GLUCOSE);
            }
            else if (existingRow.getTypeCode() == 32069)
            {
                fakeRow = createFakeMetadataRow(context, existingRow, GraphLegend.MetadataType.VO2_MAX);
            }
            if(fakeRow != null)
            {
                rows.add(index+1, fakeRow);
            }
        }
    }

    private FlowsheetFakeMetadataRowWithReadings createFakeMetadataRow(Context context, FlowsheetRow existingRow, GraphLegend.MetadataType metadataType)
    {
        FlowsheetFakeMetadataRow fakeRow = new FlowsheetFakeMetadataRow(context, metadataType, existingRow);
        return new FlowsheetFakeMetadataRowWithReadings(fakeRow);
    }

    // Remove all FakeMetadataRows from the given list of rows
    private void removeFakeReadingRows(List rows)
    {
        // Removing from the end keeps the remaining indexes valid while removing.
        for (int i = rows.size()-1; i >= 0; i--)
        {
            FlowsheetRowWithReadings rowWithReadings = (FlowsheetRowWithReadings) rows.get(i);
            if (rowWithReadings instanceof FlowsheetFakeMetadataRowWithReadings)
            {
                rows.remove(i);
            }
        }
    }

    /**
     * Split up a FlowsheetInsulinRowWithReadings back into its two composite rows.
     */
    private void splitInsulinRow(List rows)
    {
        // If more than one insulin row exists, the last one found is split and remembered.
        int index = -1;

        // Keep track of where we find it.
        for (int i = 0; i < rows.size(); ++i)
        {
            FlowsheetRowWithReadings row = (FlowsheetRowWithReadings) rows.get(i);
            if (row instanceof FlowsheetInsulinRowWithReadings)
            {
                insulinRow = (FlowsheetInsulinRowWithReadings) row;
                index = i;
            }
        }

        // Replace the insulin row with its two constituent rows.
        if (index >= 0)
        {
            rows.remove(index);
            // Post-increment: the primary row goes where the combined row was, and the secondary
            // row right after it.
            rows.add(index++, insulinRow.getPrimaryRow());
            rows.add(index, insulinRow.getSecondaryRow());
        }
    }

    /**
     * Reverses splitInsulinRow using the remembered combined row. Nothing happens if no split took
     * place on this screen.
     */
    private void reorderInsulinRows(List rows)
    {
        if (insulinRow == null)
        {
            return;
        }

        int primaryIndex = -1;
        int secondaryIndex = -1;

        // Keep track of where we find the bolus and basal rows.
        for (int i = 0; i < rows.size(); ++i)
        {
            FlowsheetRowWithReadings row = (FlowsheetRowWithReadings) rows.get(i);
            int sortOrder = row.getSortOrder();

            // Matches the type codes that buildStrictMetadata maps to bolus (primary) and basal
            // (secondary).
            if (sortOrder == 32065)
            {
                primaryIndex = i;
            }
            else if (sortOrder == 32064)
            {
                secondaryIndex = i;
            }

            if (primaryIndex >= 0 && secondaryIndex >= 0)
            {
                break;
            }
        }

        // Put the combined insulin row back in place of its two rows.
        if (primaryIndex >= 0 && secondaryIndex >= 0)
        {
            FlowsheetRowWithReadings primaryRow = (FlowsheetRowWithReadings) rows.get(primaryIndex);
            FlowsheetRowWithReadings secondaryRow = (FlowsheetRowWithReadings) rows.get(secondaryIndex);

            // Removes by object, not index. Removing by index would shift the second index after
            // the first removal.
            rows.remove(primaryRow);
            rows.remove(secondaryRow);
            // The combined row takes the primary row's old slot, and the remembered reference is
            // cleared so it is not reinserted.
            rows.add(primaryIndex, insulinRow);
            insulinRow = null;
        }
    }


    // Adds a section header.  This only needs a bit more than a text view, so we won't make any other special modifications.
    private void addSectionHeader(FlowsheetRowWithReadings row, LayoutInflater inflater)
    {
        TextView text = (TextView)inflater.inflate(R.layout.wp_section_header_view_holder, rowsContainer, false);
        text.setText(((DummyRowWithReadings)row).getText());

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null)
        {
            text.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }

        rowsContainer.addView(text);
    }

    // Add info button listener
    private void setupInfoIcon(FlowsheetRowWithReadings row, ImageView infoIcon)
    {
        // If this one has no info, we'll hide the icon, keeping its space if any row has instructions.
        String infoMessage = row.getLabel();
        String secondTitle = row instanceof FlowsheetTwoRowsWithReadings ? ((FlowsheetTwoRowsWithReadings)row).getSecondTitle() : "";
        // The info text joins both titles of a two-value row with a space. When the first is
        // blank, the second title alone is used.
        if (StringUtils.isNullOrWhiteSpace(infoMessage))
        {
            infoMessage = secondTitle;
        }
        else if (!StringUtils.isNullOrWhiteSpace(secondTitle))
        {
            infoMessage += " " + secondTitle;
        }

        if (!StringUtils.isNullOrWhiteSpace(infoMessage))
        {
            UiUtil.colorifyDrawable(getContext(), infoIcon.getDrawable());
            final String infoMessageText = infoMessage;
            InstrumentationCallbacks.setOnClickListenerCalled(infoIcon, view -> showInfoDialog(infoMessageText, view));
        }
        else
        {
            // INVISIBLE keeps the icon's space so values line up with rows that have an icon. GONE
            // collapses it when no row has instructions.
            infoIcon.setVisibility(hasInstructions ? View.INVISIBLE : View.GONE);
        }
    }

    private void showInfoDialog(String infoMessage, View v)
    {
        DialogUtil.showMessageDialog(getContext(), infoMessage);
    }

    // Shows users the time that each reading was taken if this is a day entry.
    private void setupTimeView(FlowsheetRowWithReadings row, final TextView timeView)
    {
        // Times are per row only for day entries. Other entries share the single selected date.
        if (flowsheet.isDayEntry())
        {
            Date time = (Date)timesByRowId.get(row.getUnits());
            if (time != null)
            {
                timeView.setText(DateUtil.formatDateOfType(getContext(), time, DateUtil.DateFormatType.TIME));
                timeView.setVisibility(View.VISIBLE);
            }

            if (!readOnly)
            {
                InstrumentationCallbacks.setOnClickListenerCalled(timeView, view -> showRowTimePicker(timeView, row, view));
            }
        }
    }

    private void showRowTimePicker(TextView timeView, FlowsheetRowWithReadings row, View view)
    {
        selectedTimeView = timeView;
        selectedRow = row;

        // When editing, we'll show the users the existing time of the reading instead of grabbing the threshold value
        Date time = (Date)timesByRowId.get(row.getUnits());
        // Without a stored time, the picker starts from the flowsheet's default time for this row.
        if (time == null)
        {
            time = TrackMyHealthUtils.getDateByKey(flowsheet, row.getUnits());
        }
        showTimePicker(selectedDate, time, row.getTitle(), getString(R.string.wp_flowsheet_select_time_message));
    }

    // Sets up one of the single reading rows
    private void setupSingleReading(final FlowsheetRowWithReadings row, FlowsheetReading reading, final View rowView, final TextView nonTappableReading,
            TextView readingView, TextView timeView)
    {
        // With no reading, the "tap to choose" prompt shows. In read-only mode it shows the
        // empty-reading text instead.
        if (reading == null)
        {
            // We need to show prompts for all the rows that don't have it yet.
            nonTappableReading.setVisibility(View.VISIBLE);
            if (readOnly)
            {
                nonTappableReading.setText(R.string.wp_flowsheet_empty_reading_nontappable);
            }
        }
        else
        {
            // Just set the reading
            readingView.setText(reading.formatValue(true, row.getPrecision()));
            readingView.setVisibility(View.VISIBLE);
        }

        if (!readOnly)
        {
            // Registered so refreshReadingValues can toggle the value and prompt views later.
            readingViewsByRowId.put(row.getUnits(), readingView);
            noneditableViewsByRowId.put(row.getUnits(), nonTappableReading);
            InstrumentationCallbacks.setOnClickListenerCalled(rowView, view -> setupPairedTimes(row, timeView, readingView, nonTappableReading, view));
        }
    }

    // Shows the time for a given single-reading-entry row
    private void setupPairedTimes(FlowsheetRowWithReadings row, TextView timeView, TextView selectedReading, TextView askForReading, View view)
    {
        // A day entry needs a time before a list value can be chosen. The list dialog opens after
        // the time is set (see onTimeSet).
        if (flowsheet.isDayEntry() && !timesByRowId.containsKey(row.getUnits()))
        {
            // We don't have a time entered (or existing) value, and we need one.
            selectedTimeView = timeView;
            pendingFirstTimeView = selectedReading;
            pendingSecondTimeView = askForReading;
            selectedRow = row;
            isPairedTimePick = true;
            Date time = TrackMyHealthUtils.getDateByKey(flowsheet, row.getUnits());
            showTimePicker(selectedDate, time, row.getTitle(), getString(R.string.wp_flowsheet_select_time_message));
        }
        else
        {
            // Show a chooser dialog for the reading
            showCustomListDialog(selectedReading, askForReading, row.getRow());
        }
    }

    // Sets up text views, edit texts and a few others for readings.
    private void setupReadingCell(final FlowsheetRowWithReadings row, FlowsheetReading reading, View rowView,
            final TextView nameText, TextView timeText, final EditText readingEditView, final TextView nonEditableReading,
          final TextView slashView, final EditText secondReadingEditView, final TextView nonEditableSecondReading, TextView unitView)
    {
        // Two-value rows count as having a reading if either half has one.
        boolean hasExistingReading = reading != null ||
                ((row instanceof FlowsheetTwoRowsWithReadings) && readingsByRowId.get(((FlowsheetTwoRowsWithReadings)row).getSecondName()) != null);
        if (readOnly && !hasExistingReading)
        {
            // Nothing to show for this row
            unitView.setText(R.string.wp_flowsheet_empty_reading_nontappable);
            unitView.setVisibility(View.VISIBLE);
        }
        else
        {
            // Row-specific stuff
            if (readOnly)
            {
                nonEditableReading.setVisibility(View.VISIBLE);
            }
            else
            {
                // Set the appropriate edit text to visible
                readingEditView.setVisibility(View.VISIBLE);

                // Keep track of this for later use where we refresh values.
                readingViewsByRowId.put(row.getUnits(), readingEditView);

                // Initialize the edit text
                setupEditText(nameText, timeText, readingEditView, row, row.getRow());

                InstrumentationCallbacks.setOnClickListenerCalled(rowView, view -> focusEditTextDelayed(readingEditView, view));
            }

            // Row data
            if (reading != null)
            {
                String value = (String)valuesByRowId.get(row.getUnits());
                Double numericValue = TrackMyHealthUtils.parseDoubleOrNull(value);
                // Only numeric values get the abnormal colour and reformatting to the row's
                // precision. Other values are shown as stored.
                if (row.isEditable() && numericValue != null)
                {
                    int defaultTextColor = TrackMyHealthUtils.getDefaultTextColor(getContext(), reading.isAbnormal());

                    if (readOnly)
                    {
                        nonEditableReading.setTextColor(defaultTextColor);
                    }
                    else
                    {
                        readingEditView.setTextColor(defaultTextColor);
                    }
                    value = NumberFormatUtil.formatNumber(numericValue, row.getPrecision());
                }

                if (readOnly)
                {
                    nonEditableReading.setText(valueOrDummy(value));
                }
                else
                {
                    readingEditView.setText(valueOrDummy(value));
                }
            }

            if (!readOnly)
            {
                if (row.isEditable())
                {
                    // Numeric rows get a decimal input
                    ViewUtil.setDecimalInput(readingEditView);

                    if (row.isTracked() || row.isDecimal())
                    {
                        // Limits the width to its minimum so the compact numeric field does not
                        // stretch.
                        readingEditView.setMaxWidth(readingEditView.getMinWidth());
                    }
                }
                else
                {
                    // Free-text rows may grow to the full width and start sentences in capitals.
                    readingEditView.setMaxWidth(Integer.MAX_VALUE);
                    readingEditView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                }
            }

            if (row instanceof FlowsheetTwoRowsWithReadings)
            {
                final FlowsheetTwoRowsWithReadings twoRowsRow = (FlowsheetTwoRowsWithReadings)row;

                if (readOnly)
                {
                    nonEditableSecondReading.setVisibility(View.VISIBLE);
                }
                else
                {
                    // Set up the edit view
                    setupEditText(nameText, timeText, secondReadingEditView, row, twoRowsRow.getSecondRow());
                    secondReadingEditView.setVisibility(View.VISIBLE);

                    // Keep track of this for later use where we refresh values.
                    readingViewsByRowId.put(twoRowsRow.getSecondName(), secondReadingEditView);

                    // Ensure we have movement between fields as needed.
                    readingEditView.setNextFocusDownId(secondReadingEditView.getId());
                }
                slashView.setVisibility(View.VISIBLE);

                // Row data
                FlowsheetReading secondReading = (FlowsheetReading)readingsByRowId.get(twoRowsRow.getSecondName());
                if (secondReading != null)
                {
                    String value = (String)valuesByRowId.get(twoRowsRow.getSecondName());
                    Double numericValue = TrackMyHealthUtils.parseDoubleOrNull(value);
                    if (twoRowsRow.isSecondRequired() && numericValue != null)
                    {
                        int defaultTextColor = TrackMyHealthUtils.getDefaultTextColor(getContext(), secondReading.isAbnormal());

                        if (readOnly)
                        {
                            nonEditableSecondReading.setTextColor(defaultTextColor);
                        }
                        else
                        {
                            secondReadingEditView.setTextColor(defaultTextColor);
                        }
                        value = NumberFormatUtil.formatNumber(numericValue, twoRowsRow.getSecondPrecision());
                    }

                    if (readOnly)
                    {
                        nonEditableSecondReading.setText(valueOrDummy(value));
                    }
                    else
                    {
                        secondReadingEditView.setText(valueOrDummy(value));
                    }
                }

                if (!readOnly)
                {
                    if (twoRowsRow.isSecondRequired())
                    {
                        // Ensure we trigger the right keyboard
                        ViewUtil.setDecimalInput(secondReadingEditView);

                        if (twoRowsRow.isSecondGraphable() || twoRowsRow.isSecondHidden())
                        {
                            secondReadingEditView.setMaxWidth(secondReadingEditView.getMinWidth());
                        }
                    }
                    else
                    {
                        secondReadingEditView.setMaxWidth(Integer.MAX_VALUE);
                        secondReadingEditView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    }
                }
            }
        }

        // Add in the accessibility nodes now
        ViewCompat.setAccessibilityDelegate(nameText, new AccessibilityDelegateCompat()
        {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info)
            {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (row instanceof FlowsheetTwoRowsWithReadings)
                {
                    // The two-value row is announced as one phrase built from both fields' current
                    // text. Empty fields use the no-reading wording.
                    String systolicLabel = TextUtil.isEmpty(readingEditView.getText().toString()) ? getString(R.string.wp_trackmyhealth_acc_no_reading_value, getString(R.string.wp_trackmyhealth_acc_systolic_text)) :
                            getString(R.string.wp_trackmyhealth_acc_reading_value, getString(R.string.wp_trackmyhealth_acc_systolic_text), readingEditView.getText().toString(), row.getComment());
                    String diastolicLabel = TextUtil.isEmpty(secondReadingEditView.getText().toString()) ? getString(R.string.wp_trackmyhealth_acc_no_reading_value, getString(R.string.wp_trackmyhealth_acc_diastolic_text)) :
                            getString(R.string.wp_trackmyhealth_acc_reading_value, getString(R.string.wp_trackmyhealth_acc_diastolic_text), secondReadingEditView.getText().toString(), row.getComment());
                    info.setContentDescription(getString(R.string.wp_trackmyhealth_acc_bp_readings_label, nameText.getText().toString(), systolicLabel, diastolicLabel));
                }
                else
                {
                    if (TextUtil.isEmpty(readingEditView.getText().toString()))
                    {
                        // No reading entered. Let accessibility know that there are no readings for this row.
                        info.setText(getString(R.string.wp_trackmyhealth_acc_no_reading_value, row.getTitle()));
                    }
                    else
                    {
                        // Single reading. Set the row text.
                        info.setText(getString(R.string.wp_trackmyhealth_acc_reading_value, row.getTitle(), readingEditView.getText().toString(), row.getComment()));
                    }
                }
            }
        });

        ViewCompat.setAccessibilityDelegate(readingEditView, new AccessibilityDelegateCompat()
                {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info)
                    {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        if (row instanceof FlowsheetTwoRowsWithReadings)
                        {
                            String systolicLabel = TextUtil.isEmpty(readingEditView.getText().toString()) ? getString(R.string.wp_trackmyhealth_acc_no_reading_value, getString(R.string.wp_trackmyhealth_acc_systolic_text)) :
                                    getString(R.string.wp_trackmyhealth_acc_reading_value, getString(R.string.wp_trackmyhealth_acc_systolic_text), readingEditView.getText().toString(), row.getComment());
                            info.setText(systolicLabel);
                        }
                        else
                        {
                            if (TextUtil.isEmpty(readingEditView.getText().toString()))
                            {
                                // No reading entered. Let accessibility know that there are no readings for this row.
                                info.setText(getString(R.string.wp_trackmyhealth_acc_no_reading_value, row.getTitle()));
                            }
                            else
                            {
                                // Single reading. Set the row text.
                                info.setText(getString(R.string.wp_trackmyhealth_acc_reading_value, row.getTitle(), readingEditView.getText().toString(), row.getComment()));
                            }
                        }
                    }
                }
        );

        if (row instanceof FlowsheetTwoRowsWithReadings)
        {
            ViewCompat.setAccessibilityDelegate(secondReadingEditView, new AccessibilityDelegateCompat()
                    {
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info)
                        {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            String diastolicLabel = TextUtil.isEmpty(secondReadingEditView.getText().toString()) ? getString(R.string.wp_trackmyhealth_acc_no_reading_value, getString(R.string.wp_trackmyhealth_acc_diastolic_text)) :
                                    getString(R.string.wp_trackmyhealth_acc_reading_value, getString(R.string.wp_trackmyhealth_acc_diastolic_text), secondReadingEditView.getText().toString(), row.getComment());
                            info.setText(diastolicLabel);
                        }
                    }
            );
        }
    }

    // Returns the value, or a placeholder if it is blank.
    private String valueOrDummy(String value)
    {
        // A blank value shows a placeholder, so the cell never looks empty.
        return StringUtils.isNullOrWhiteSpace(value) ? getString(R.string.wp_flowsheet_dummy_reading) : value;
    }

    private void focusEditTextDelayed(final EditText editText, View view)
    {
        editText.requestFocus();

        // Day entries show the time picker first, so only bring up the keyboard right away otherwise.
        if (!flowsheet.isDayEntry())
        {
            // Delay showing the keyboard a little
            editText.postDelayed(() -> showKeyboardFor(editText), 500);
        }
    }


    private void showKeyboardFor(EditText editText)
    {
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager)requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    // Modifies the edit texts to conform with what we want.
    private void setupEditText(final TextView nameView, final TextView timeView, EditText editText, FlowsheetRowWithReadings row, FlowsheetRow flowsheetRow)
    {
        // Entries are limited to the allowed character set and at most 30 characters.
        InputFilter[] filters = new InputFilter[] {
                new CharacterSetInputFilter(getContext()),
                new InputFilter.LengthFilter(30)
        };

        editText.setFilters(filters);
        InstrumentationCallbacks.setOnFocusChangeListenerCalled(editText, (view, hasFocus) -> onValueFocusChanged(flowsheetRow, editText, nameView, timeView, row, view, hasFocus));
    }

    private void onValueFocusChanged(FlowsheetRow flowsheetRow, final EditText editText, final TextView nameView, final TextView timeView, final FlowsheetRowWithReadings row, View view, boolean hasFocus)
    {
        // Losing focus commits the field into valuesByRowId. Gaining focus prepares it for editing
        // and may open the time picker.
        if (!hasFocus)
        {
            EditText focusedEditText = (EditText)view;
            String enteredValue = focusedEditText.getText().toString().trim();

            // Check if the user's entered something
            if (TextUtil.isEmpty(enteredValue))
            {
                // Doesn't have a value, so don't use it
                if (valuesByRowId.containsKey(flowsheetRow.getRowId()))
                {
                    // There was something here before, something that was probably a previous value
                    valuesByRowId.remove(flowsheetRow.getRowId());
                    hasEdits = true;
                }
                return;
            }

            if (flowsheetRow.isNumeric())
            {
                try
                {
                    // Make sure we have the appropriate number of decimal places
                    String formattedValue = NumberFormatUtil.formatNumber(FormatterUtil.parseDecimal(enteredValue), flowsheetRow.getDecimals());
                    focusedEditText.setText(formattedValue);
                    double value = FormatterUtil.parseDecimal(formattedValue);
                    // Double.toString gives a locale-independent string, which validateValue then
                    // parses with Double.parseDouble.
                    String errorMessage = validateValue(Double.toString(value), flowsheetRow.isNumeric(), flowsheetRow.hasMaxValue(), flowsheetRow.getMaxValue(),
                            flowsheetRow.hasMinValue(), flowsheetRow.getMinValue(), flowsheetRow.getName(), flowsheetRow.getDecimals());
                    if (errorMessage == null)
                    {
                        // Can continue
                        valuesByRowId.put(flowsheetRow.getRowId(), (NumberFormatUtil.formatFixedDigits(value, flowsheetRow.getDecimals())));
                        editText.setTextColor(TrackMyHealthUtils.getDefaultTextColor(getContext(), TrackMyHealthUtils.isOutOfRange(value, flowsheetRow)));
                        isValid = true;
                    }
                    else
                    {
                        // The save is blocked until this field holds a valid value again.
                        // Refocusing the field lets the user fix it.
                        isValid = false;
                        DialogUtil.showMessageDialog(getContext(), getString(R.string.wp_flowsheet_unexpected_value_alert_title), errorMessage);
                        editText.post(() -> selectAllText(editText));
                    }
                }
                catch (ParseException e)
                {
                    // A value that cannot be parsed blocks the save until the field holds a valid
                    // value again.
                    Log.w("PARSE ERROR", "Double: " + enteredValue + " Locale: " + LocaleUtil.getAndroidFormatterLocale());
                    isValid = false;
                    DialogUtil.showMessageDialog(getContext(), getString(R.string.wp_flowsheet_unexpected_value_alert_title),
                            getString(R.string.wp_flowsheet_valuenotnumeric, enteredValue, flowsheetRow.getName()));
                    editText.post(() -> selectAllText(editText));
                }
            }
            else
            {
                valuesByRowId.put(flowsheetRow.getRowId(), enteredValue);
                isValid = true;
            }
            hasEdits = true;
        }
        else if (isValid)
        {
            editText.setTextColor(TrackMyHealthUtils.getNormalColor(getContext()));
            editText.post(() -> moveCursorToEnd(editText));

            focusedView = nameView;
            activeView = view;

            // Now we need to show the correct time picker
            if (flowsheet.isDayEntry())
            {
                // We need to get a time on this one
                if (!timesByRowId.containsKey(flowsheetRow.getRowId()))
                {
                    selectedTimeView = timeView;
                    selectedRow = row;
                    Date datePrompt = (Date)timesByRowId.get(row.getUnits());
                    if (datePrompt == null)
                    {
                        datePrompt = TrackMyHealthUtils.getDateByKey(flowsheet, row.getUnits());
                    }
                    showTimePicker(selectedDate, datePrompt, row.getTitle(), getString(R.string.wp_flowsheet_select_time_message));
                }
            }
        }
    }

    // Moves the cursor to the end of the edit text.
    private static void moveCursorToEnd(EditText editText)
    {
        editText.setSelection(editText.getText().length());
    }

    // Focuses the given EditText and moves the cursor to the end
    private static void selectAllText(EditText editText)
    {
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
    }

    /**
     * Validates given reading against the allowed range for the given row. Returns error message if invalid.
     *
     * @param reading            The string representation of the current reading value.
     * @param isNumeric          True if this reading is numeric, false otherwise.
     * @param hasMaxValue        True if this reading has a max value, false otherwise.
     * @param maxValue           The highest allowed reading value for this row.
     * @param hasMinValue        True if this reading has a min value, false otherwise.
     * @param minValue           The lowest allowed reading value for this row.
     * @param rowName            The displayed name of the row being validated.
     * @param decimalPrecision   The decimal precision of the row being validated.
     * @return                   String representation of the error message if invalid, otherwise null.
     */
    public String validateValue(String reading, boolean isNumeric, boolean hasMaxValue, double maxValue, boolean hasMinValue, double minValue, String rowName, int decimalPrecision)
    {
        String errorMessage = null;
        if (isNumeric)
        {
            // A non-numeric string stops validation here, so Double.parseDouble below never gets
            // bad input.
            if (!TrackMyHealthUtils.isNumericValue(reading))
            {
                errorMessage = getString(R.string.wp_flowsheet_valuenotnumeric, reading, rowName);
            }
            else
            {
                double value = Double.parseDouble(reading);
                // When both bounds exist, one combined range message is used; otherwise the
                // single-bound messages apply. Values equal to a bound are allowed.
                if (hasMaxValue && hasMinValue && (value > maxValue || value < minValue))
                {
                    errorMessage = getString(R.string.wp_flowsheet_valueoutofrange, NumberFormatUtil.formatNumber(value, decimalPrecision), rowName, NumberFormatUtil.formatNumber(minValue, decimalPrecision), NumberFormatUtil.formatNumber(maxValue, decimalPrecision));
                }
                else if (hasMaxValue && value > maxValue)
                {
                    errorMessage = getString(R.string.wp_flowsheet_valueabovemaximum, NumberFormatUtil.formatNumber(value, decimalPrecision), rowName, NumberFormatUtil.formatNumber(maxValue, decimalPrecision));
                }
                else if (hasMinValue && value < minValue)
                {
                    errorMessage = getString(R.string.wp_flowsheet_valuebelowminimum, NumberFormatUtil.formatNumber(value, decimalPrecision), rowName, NumberFormatUtil.formatNumber(minValue, decimalPrecision));
                }
            }
        }
        return errorMessage;
    }

    /**
     * Joins the given row names with the primary list separator.
     * @param rowNames    A list of row names as Strings.
     * @return            A string representation of the list of rows passed in
     */
    private String joinRowNames(List rowNames)
    {
        return TextUtil.join(rowNames, CustomStrings.getStringValue(getContext(), CustomStrings.StringType.LIST_SEPARATOR_PRIMARY));
    }

    // When assembling the request, we don't want the fake flowsheet rows making it in there, so we want to extract them here.
    private Map extractFakeMetadata(Map rowsToUpdate)
    {
        // Moves fake metadata values out of the given map and returns them. They are sent as
        // strict metadata of their real rows, not as readings.
        Map fakeMetadata = new HashMap();

        if (flowsheet != null && rowsToUpdate != null)
        {
            // Go ahead and collect the references to all the rows that we'll take out
            Set<String> keys = rowsToUpdate.keySet();
            FlowsheetRow row;
            String value;
            for (String rowId : keys)
            {
                row = (FlowsheetRow)flowsheet.getRowsById().get(rowId);
                value = (String)rowsToUpdate.get(rowId);
                // Null values are left out of the returned map.
                if (row instanceof FlowsheetFakeMetadataRow && value != null)
                {
                    fakeMetadata.put(rowId, value);
                }
            }

            // Now remove each of these references
            keys = fakeMetadata.keySet();
            for (String rowId : keys)
            {
                rowsToUpdate.remove(rowId);
            }
        }
        return fakeMetadata;
    }

    // Remove all the fake metadata from the given readings map
    private void removeFakeMetadata(Map newReadings)
    {
        if (flowsheet != null && newReadings != null)
        {
            // Go ahead and collect the references to all the rows that we'll take out
            ArrayList<String> fakeRowIds = new ArrayList<>();

            Set<String> keys = newReadings.keySet();
            FlowsheetRow row;
            for (String rowId : keys)
            {
                row = (FlowsheetRow)flowsheet.getRowsById().get(rowId);
                if (row instanceof FlowsheetFakeMetadataRow)
                {
                    fakeRowIds.add(rowId);
                }
            }

            // Now remove each of these references
            for (String rowId : fakeRowIds)
            {
                newReadings.remove(rowId);
            }
        }
    }

    // Shows a list of choices for the given row
    private void showCustomListDialog(final TextView name, final TextView unit, final FlowsheetRow row)
    {
        Activity activity = requireActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater layoutInflater = activity.getLayoutInflater();

        View rootView = layoutInflater.inflate(R.layout.wp_tmh_custom_list_dialog, null);
        TextView instructions = (TextView)rootView.findViewById(R.id.wp_Flowsheet_CustomListInstructions);

        builder.setTitle(row.getName())
                .setPositiveButton(R.string.wp_flowsheet_clear_custom_list, (dialogInterface, i) -> clearCustomListValue(row, name, unit, dialogInterface, i));

        customListDialog = builder.create();

        String customListInstructions = row.getInstructions();
        if (!StringUtils.isNullOrWhiteSpace(customListInstructions))
        {
            instructions.setText(customListInstructions);
        }

        SingleChoiceAdapter listAdapter = new SingleChoiceAdapter(getContext(), row.getCustomOptions());
        final ListView customListOptions = (ListView)rootView.findViewById(R.id.wp_Flowsheet_CustomListOptions);
        customListOptions.setAdapter(listAdapter);

        // If there was something here before, we want to show it as checked.
        final Integer validIndex = (Integer)customListIndexes.get(row.getRowId());
        if (validIndex != null)
        {
            customListOptions.setItemChecked(validIndex, true);
        }

        InstrumentationCallbacks.setOnItemClickListenerCalled(customListOptions, (adapterView, view1, position, id) -> onCustomListItemSelected(validIndex, row, name, unit, adapterView, view1, position, id));

        customListDialog.setView(rootView);
        customListDialog.setOwnerActivity(activity);
        customListDialog.show();
    }

    // Removes the custom list value so the user can set a new value.
    private void clearCustomListValue(FlowsheetRow row, TextView name, TextView unit, DialogInterface dialogInterface, int i)
    {
        // Clearing hides the value and shows the prompt again. It does not set hasEdits.
        customListIndexes.remove(row.getRowId());
        valuesByRowId.remove(row.getRowId());
        name.setVisibility(View.GONE);
        unit.setVisibility(View.VISIBLE);
    }

    // Sets the new value for the given row.  We don't do anything with validation now, since they can only choose from the provided options
    private void onCustomListItemSelected(Integer validIndex, FlowsheetRow row, TextView name, TextView unit, AdapterView<?> adapterView, View view1, int position, long id)
    {
        // Tapping the option that is already checked only closes the dialog.
        if (validIndex == null || position != validIndex) // Not reselecting an already-chosen value
        {
            customListIndexes.put(row.getRowId(), position);
            CustomListOption option = (CustomListOption) adapterView.getItemAtPosition(position);
            String value = option.getValue();

            // An option with an empty value counts as clearing the row.
            if (TextUtil.isEmpty(value))
            {
                // Remove the value if it's there
                valuesByRowId.remove(row.getRowId());
                name.setVisibility(View.GONE);
                unit.setVisibility(View.VISIBLE);
            }
            else
            {
                // Has a value
                valuesByRowId.put(row.getRowId(), value);
                name.setText(option.getDisplayName());
                unit.setVisibility(View.GONE);
                name.setVisibility(View.VISIBLE);
            }
            hasEdits = true;
        }
        customListDialog.dismiss();
    }

    // Called after the service task completes for an update.
    private void onUpdateFinished(boolean isPartial)
    {
        // A delete and a save both end here. A delete only clears matching cached readings. A save
        // also refetches the range and splices it in.
        if (pendingDelete)
        {
            // Remove the cached readings of the selected date (or date/time)
            findReadingIndex();
            pendingDelete = false;
            resetReadingsMap();
            showResultMessage(isPartial, isPartial ? R.string.wp_flowsheet_addreadingdeleted_partial : R.string.wp_flowsheet_addreadingdeleted);
        }
        else
        {
            // Matching cached readings are removed before the refetch, so the server's copy
            // replaces them rather than being added twice.
            int startIndex = findReadingIndex();
            insertReadingsAt(startIndex, isPartial);
        }
    }

    // Shows a result message and notifies the listener.
    private void showResultMessage(boolean isPartial, int stringResourceId)
    {
        if (isPartial)
        {
            // A partial result shows a dialog, and the listener hears onDeleteFinished when it is
            // dismissed. A full result uses a toast and onSaveFinished. This applies to both saves
            // and deletes.
            DialogUtil.showMessageDialog(getContext(), 0, stringResourceId, 0, new DialogUtil.DialogCallback()
            {
                @Override
                public void onPositiveClick(DialogInterface dialog, int which)
                {
                    // No action needed
                }

                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    if (listener != null)
                    {
                        listener.onDeleteFinished();
                    }
                }
            });
        }
        else
        {
            if (getContext() != null)
            {
                Toast.makeText(getContext(), stringResourceId, Toast.LENGTH_SHORT).show();
            }
            if (listener != null)
            {
                listener.onSaveFinished();
            }
        }
    }

    // Inserts all readings at the given index
    private void insertReadingsAt(int startIndex, boolean isPartial)
    {
        // Nothing to update if this episode has no cached readings.
        List currentReadings = EpisodeReadingCache.readingsFor(flowsheet.getEpisodeId());
        if (currentReadings == null)
        {
            return;
        }

        boolean isDayEntry = flowsheet.isDayEntry();

        // findReadingIndex returned -1. The search is run again on the current list and the slot
        // after its result is used. When that search also gives -1 (empty list), 1 + -1 lands on
        // index 0.
        if (startIndex < 0)
        {
            startIndex = 1 + findInsertIndex(currentReadings, 0, currentReadings.size(), selectedDate, isDayEntry);
        }

        // For non-day entries the query covers exactly the selected instant, so start and end are
        // the same.
        Date startDate, endDate = selectedDate;
        if (isDayEntry)
        {
            // Set up the day query
            startDate = DateUtil.getStartOfDay(selectedDate);
            endDate = DateUtil.getEndOfDay(selectedDate);
        }
        else
        {
            // Set up the single query
            startDate = endDate;
        }

        saveReadingsAt(startDate, endDate, currentReadings, startIndex, isPartial);
    }

    // Finds the correct index to start stuff from, even if this index isn't populated
    private int findInsertIndex(List readings, int start, int size, Date date, boolean isDayEntry)
    {
        // Recursive binary search over cached readings, which are expected in ascending time
        // order. It returns the index of the last reading that falls on the selected day (day
        // entries) or at the same second (other entries), if there is a match. If there is no
        // match, it returns the slot where such a reading would go. For an empty or null list it
        // returns -1. The value can equal size, meaning "append at the end".
        if (readings != null && !readings.isEmpty())
        {
            // Midpoint of the half-open range [start, size). For example, start 4 and size 7 gives
            // middle 5.
            int middle = (start + size)/2;

            // Only happens when start equals size, i.e. the range is empty, so the insertion point
            // is the end of the range.
            if (middle == size)
            {
                // Return the one after the one we tried.
                return size;
            }

            Date currentDate = ((FlowsheetReading)readings.get(middle)).getInstantTaken();

            // We've got the one that we want, see if the ones beyond it match as well
            if (isBeforeOrSame(currentDate, date, isDayEntry))
            {
                // Matches can sit next to each other, so walk forward to the last one. The removal
                // loop in findReadingIndex relies on starting from the last match.
                while(middle + 1 < readings.size() && isBeforeOrSame(((FlowsheetReading)readings.get(middle + 1)).getInstantTaken(), date, isDayEntry))
                {
                    middle++;
                }
                return middle;
            }
            // Need everything before the current date, so stop here
            else if (middle == start)
            {
                // The range has narrowed to one element. Insert before it if it is later than the
                // date, otherwise after it.
                if (currentDate.after(date))
                {
                    return middle;
                }
                return middle + 1;
            }
            // Do the binary search
            else if (currentDate.after(date))
            {
                // Keep searching the lower half, whose exclusive end is middle.
                return findInsertIndex(readings, start, middle, date, isDayEntry);
            }
            return findInsertIndex(readings, middle + 1, size, date, isDayEntry);
        }
        return -1;
    }

    private boolean isBeforeOrSame(Date readingDate, Date selectedDate, boolean isDayEntry)
    {
        if (isDayEntry)
        {
            // Check if it occurs on the same day
            return DateUtil.isSameDay(readingDate, selectedDate);
        }
        else
        {
            return DateUtil.isSameTimeToSecond(readingDate, selectedDate);
        }
    }

    // Fetches the readings in the given range and inserts them into the cached readings
    private void saveReadingsAt(final Date startDate, final Date endDate, final List currentReadings, final int insertIndex, final boolean isPartial)
    {
        List futureReadings = new LinkedList();
        saveReadingsPage(startDate, endDate, currentReadings, insertIndex, futureReadings, isPartial);
    }

    // Fetches a page of readings
    private void saveReadingsPage(final Date startDate, final Date endDate, final List currentReadings, final int insertIndex, final List futureReadings, final boolean isPartial)
    {
        FlowsheetService.getReadings(flowsheet.getEpisodeId(), startDate, endDate, new ReadingsLoadListener()
        {
            @Override
            public void onReadingsLoaded(GetReadingsResponse response)
            {
                // Add to the front since this is previous results
                futureReadings.addAll(0, response.getReadings());

                Date nextEndDate = response.getNextEndInstant();

                // Paging continues only while the server reports more data and gives a new end
                // instant; a null end instant stops the loop.
                if (response.hasMoreData() && nextEndDate != null)
                {
                    saveReadingsPage(startDate, nextEndDate, currentReadings, insertIndex, futureReadings, isPartial);
                }
                else
                {
                    // The whole refetched range is inserted in one step at the slot found earlier,
                    // so the cache stays sorted.
                    currentReadings.addAll(insertIndex, futureReadings);
                    int successMessage = isPartial ? R.string.wp_flowsheet_addreadingsaved_partial : R.string.wp_flowsheet_addreadingsaved;
                    // The per-row latest-time map is derived from the cache, so it is rebuilt only
                    // after the cache changes.
                    resetReadingsMap();
                    showResultMessage(isPartial, successMessage);
                }
            }

            @Override
            public void onError(ServiceResponse response)
            {
                showAddFailure();
            }
        });
    }

    // Adds any strictly-necessary metadata to the Map
    private void addStrictMetadata(Map readingsMap)
    {
        if (readingsMap == null)
        {
            return;
        }

        Map additionalReadings = new HashMap();

        for (Object readingObj : readingsMap.values())
        {
            FlowsheetReading reading = (FlowsheetReading)readingObj;
            FlowsheetReading newReading = null;
            // Each blood glucose or VO2 max reading that carries strict metadata gets a matching
            // reading for its fake metadata row. That makes the chosen option show up in the fake
            // row.
            if (reading.getTypeCode() == 32012)
            {
                newReading = createMetadataReading(reading,
                        MetadataValues.StrictMetadataKey.BloodGlucoseMealTime,
                        "bloodGlucose",
                        GraphLegend.MetadataType.BLOOD_GLUCOSE);
                if (newReading != null)
                {
                    additionalReadings.put(newReading.getRowId(), newReading);
                }
            }
            else if (reading.getTypeCode() == 32069)
            {
                newReading = createMetadataReading(reading,
                        MetadataValues.StrictMetadataKey.VO2MaxTestType,
                        "VO2MaxTestType",
                        GraphLegend.MetadataType.VO2_MAX);
                if (newReading != null)
                {
                    additionalReadings.put(newReading.getRowId(), newReading);
                }
            }
        }

        // New readings are collected first and added afterwards, so the map is not changed while
        // its values are being iterated.
        readingsMap.putAll(additionalReadings);
    }

    // Builds a reading for a fake metadata row from the strict metadata of the given reading
    private FlowsheetReading createMetadataReading(FlowsheetReading reading, MetadataValues.StrictMetadataKey readingUnits, String rowId, GraphLegend.MetadataType legendType)
    {
        String strictOptionString = (String)reading.getStrictMetadata().get(readingUnits);
        if (!TextUtil.isEmpty(strictOptionString))
        {
            FlowsheetReading dummy = new FlowsheetReading();
            // The row ID must match the ID of the fake metadata row, so the reading lines up with
            // that row.
            dummy.setRowId(rowId);
            CustomListOption option = FlowsheetFakeMetadataRow.findOption(getContext(), strictOptionString, legendType);
            dummy.setCustomListOption(option);
            dummy.setEditable(true);
            dummy.setValueType(FlowsheetRowValueType.CUSTOM_LIST);
            // Copies both times from the source reading, so the metadata reading matches it in
            // time.
            dummy.setInstantTaken(reading.getInstantTaken());
            dummy.setOriginalInstantTaken(reading.getOriginalInstantTaken());

            return dummy;
        }

        return null;
    }

    // Builds a string map of the strict-metadata-needing rows
    private Map buildStrictMetadata(String rowId, Map fakeRows)
    {
        Map strictMetadata = new HashMap();

        // Insulin rows get their delivery reason.  Otherwise, we'll grab the values of the matching fake rows.
        FlowsheetRow existingRow;
        if (flowsheet != null)
        {
            existingRow = (FlowsheetRow)flowsheet.getRowsById().get(rowId);
        }
        else
        {
            return strictMetadata;
        }

        if (existingRow != null)
        {
            // Insulin rows always get a fixed delivery reason and never look at fake row values.
            if (existingRow.getTypeCode() == 32065)
            {
                strictMetadata.put(MetadataValues.StrictMetadataKey.InsulinDeliveryReason.toString(), MetadataValues.InsulinDeliveryReason.Bolus.toString());
                return strictMetadata;
            }
            else if (existingRow.getTypeCode() == 32064)
            {
                strictMetadata.put(MetadataValues.StrictMetadataKey.InsulinDeliveryReason.toString(), MetadataValues.InsulinDeliveryReason.Basal.toString());
                return strictMetadata;
            }
            else if (fakeRows != null)
            {
                Set<String> rowIds = fakeRows.keySet();
                FlowsheetFakeMetadataRow fakeRow;
                for (String id : rowIds)
                {
                    fakeRow = (FlowsheetFakeMetadataRow)flowsheet.getRowsById().get(id);
                    if (fakeRow != null)
                    {
                        int realRowTypeCode = existingRow.getTypeCode();
                        int fakeRowTypeCode = fakeRow.getSourceRow().getTypeCode();
                        // A fake value is attached only to the real row whose type code matches
                        // the fake row's source row.
                        if (realRowTypeCode == 32012 && fakeRowTypeCode == 32012)
                        {
                            strictMetadata.put(MetadataValues.StrictMetadataKey.BloodGlucoseMealTime.toString(), (String)fakeRows.get(id));
                        }
                        else if (realRowTypeCode == 32069 && fakeRowTypeCode == 32069)
                        {
                            strictMetadata.put(MetadataValues.StrictMetadataKey.VO2MaxTestType.toString(), (String)fakeRows.get(id));
                        }
                    }
                }
            }
        }
        return strictMetadata;
    }

    // Appends the map in the proper format to match how it shows up on actual metadata
    public static void appendMapAsXml(Map map, String name, StringBuilder builder)
    {
        // Nothing is written for a null or empty map, so readings without metadata have no
        // StrictMetadata element.
        if (map != null && !map.isEmpty())
        {
            builder.append("<");
            builder.append(name);
            builder.append(">");
            {
                // Keys and values are written without XML escaping. Callers pass enum names and
                // option values.
                builder.append("<KeyValueOfstringstring xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">");
                {
                    Set<String> keySet = map.keySet();
                    for (String key : keySet)
                    {
                        builder.append("<Key>");
                        builder.append(key);
                        builder.append("</Key>");
                        builder.append("<Value>");
                        builder.append((String)map.get(key));
                        builder.append("</Value>");
                    }
                }
                builder.append("</KeyValueOfstringstring>");
            }
            builder.append("</");
            builder.append(name);
            builder.append(">");
        }
    }

    private void buildReadingRows()
    {
        // Rows are added to the cache only on its first build. Later visits reuse the cached rows,
        // so rows are not added twice.
        boolean fromEmptyCache = EpisodeReadingCache.rowsFor(flowsheet.getEpisodeId()).isEmpty();
        HashMap flowsheetRowIds = new HashMap();

        for (FlowsheetRow row : (List<FlowsheetRow>)flowsheet.getRows())
        {
            flowsheetRowIds.put(row.getRowId(), row);
        }

        for (FlowsheetRowGroup group : (List<FlowsheetRowGroup>)flowsheet.getVisibleRowGroups())
        {
            if (flowsheet.hasSplitLayout())
            {
                String sectionName = group.isAllRows() ? getString(R.string.wp_flowsheet_naked_group) : group.getName();

                if (fromEmptyCache)
                {
                    EpisodeReadingCache.addRow(flowsheet.getEpisodeId(), new DummyRowWithReadings(sectionName));
                }
            }

            // Figure out if there's a specialty row needed
            FlowsheetRowWithReadings systolicRow = null;
            FlowsheetRowWithReadings diastolicRow = null;
            FlowsheetRowWithReadings bolusInsulinRow = null;
            FlowsheetRowWithReadings basalInsulinRow = null;

            for (String rowId : (List<String>)group.getRowIds())
            {
                FlowsheetRowWithReadings row = new FlowsheetRowWithReadings((FlowsheetRow)flowsheetRowIds.get(rowId));
                // Rows are paired into a two-value row only when blood glucose metadata is on.
                // Only tracked or decimal rows are paired.
                if (!flowsheet.hasBloodGlucoseMetadata() || (!row.isTracked() && !row.isDecimal()))
                {
                    // With VO2 max metadata, sortable and required rows are gathered into one
                    // combined insulin row. It is added once both halves are found.
                    if (flowsheet.hasVo2MaxMetadata() && (row.isSortable() || row.isRequired()))
                    {
                        if (row.isSortable())
                        {
                            bolusInsulinRow = row;
                        }
                        else
                        {
                            basalInsulinRow = row;
                        }

                        if (bolusInsulinRow != null && basalInsulinRow != null)
                        {
                            FlowsheetInsulinRowWithReadings newRow = new FlowsheetInsulinRowWithReadings(bolusInsulinRow, basalInsulinRow, getString(R.string.wp_trackmyhealth_insulin_delivery), "");

                            if (fromEmptyCache)
                            {
                                EpisodeReadingCache.addRow(flowsheet.getEpisodeId(), newRow);
                            }
                        }
                    }
                    else if (fromEmptyCache)
                    {
                        EpisodeReadingCache.addRow(flowsheet.getEpisodeId(), row);
                    }

                    // Rows handled above never reach the pairing code below.
                    continue;
                }

                if (row.isTracked())
                {
                    systolicRow = row;
                }
                else
                {
                    diastolicRow = row;
                }

                // Both halves must be present. A group with only one half adds no row for it.
                if (systolicRow != null && diastolicRow != null)
                {
                    // Add the row
                    FlowsheetTwoRowsWithReadings newRow = new FlowsheetTwoRowsWithReadings(systolicRow, diastolicRow, "52885287", getString(R.string.wp_flowsheet_blood_pressure));

                    if (fromEmptyCache)
                    {
                        EpisodeReadingCache.addRow(flowsheet.getEpisodeId(), newRow);
                    }
                }
            }
        }
    }

    // Shows a snackbar noting that the readings of the selected date can't be edited.
    private void showNoneditableSnackbar()
    {
        String formattedDate = DateUtil.formatDateOfType(getContext(), selectedDate, DateUtil.DateFormatType.LONG);
        String message =  getString(R.string.wp_flowsheet_noneditable_readings_exist_message, formattedDate);
        // Stays on screen until dismissed, because the screen cannot be edited.
        Snackbar snackbar = Snackbar.make(dateRootView, message, Snackbar.LENGTH_INDEFINITE);

        // Need to find the text view in the snackbar so we can set its text alignment.
        View snackbarView = snackbar.getView();
        TextView textView = (TextView)snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
        if (textView != null)
        {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        snackbar.show();
    }

    // Rebuilds the cached map of each row's latest reading time
    private void resetReadingsMap()
    {
        Map readingsMap = EpisodeReadingCache.dataMapFor(flowsheet.getEpisodeId());
        readingsMap.clear();

        // Fill it with the stuff for each row that's being used
        List readings = EpisodeReadingCache.readingsFor(flowsheet.getEpisodeId());
        if (readings == null)
        {
            return;
        }

        FlowsheetReading currentReading;
        // Walks from newest to oldest, so the first time stored for each row is its latest.
        for (int i = readings.size() - 1; i >= 0; i--)
        {
            currentReading = (FlowsheetReading)readings.get(i);
            // Not overwriting a more recent one.
            if (!readingsMap.containsKey(currentReading.getRowId()))
            {
                readingsMap.put(currentReading.getRowId(), currentReading.getInstantTaken());
            }
        }
    }

    // Determines if there are any legitimately enterable values (i.e. not fake metadata values)
    private boolean hasNonMetadataRows()
    {
        java.util.Set<String> rowIds = valuesByRowId.keySet();
        FlowsheetRow row;
        for (String rowId : rowIds)
        {
            // A row that is missing from rowsById also counts as a real entry.
            row = (FlowsheetRow)rowsById.get(rowId);
            if (!(row instanceof FlowsheetFakeMetadataRow))
            {
                return true;
            }
        }
        return false;
    }

    // Looks for anything that hasn't been set but needs to be
    private String getMissingTimeError()
    {
        java.util.Set<String> rowIds = valuesByRowId.keySet();
        FlowsheetRow row;
        Date date;
        for (String rowId : rowIds)
        {
            // The first row with a value but no time gives the error. A row that is not in
            // rowsById is skipped.
            date = (Date)timesByRowId.get(rowId);
            row = (FlowsheetRow)rowsById.get(rowId);
            if (date == null && row != null)
            {
                return getString(R.string.wp_flowsheet_day_entry_missing_time, row.getName());
            }
        }
        return null;
    }

    private boolean isBloodPressureComplete(Map rowsToUpdate)
    {
        // Checks that systolic and diastolic are entered together. Both present or both absent
        // passes; only one fails.
        if (!flowsheet.hasBloodGlucoseMetadata())
        {
            return true;
        }

        boolean systolicEntered = false;
        boolean diastolicEntered = false;

        java.util.Set<String> rowIds = rowsToUpdate.keySet();
        FlowsheetRow row;
        for (String rowId : rowIds)
        {
            row = (FlowsheetRow)rowsById.get(rowId);
            if (row == null)
            {
                continue;
            }
            else if (row.isType32007())
            {
                // Systolic
                systolicEntered = true;
            }
            else if (row.isSpecialType())
            {
                // Diastolic
                diastolicEntered = true;
            }

            if (systolicEntered && diastolicEntered)
            {
                // Complete, no worries.  Any other value entered is irrelevant to blood pressure
                return true;
            }
        }

        return !systolicEntered && !diastolicEntered;
    }

    // Validates all the rows and returns the first error that we find.
    private String validateAll()
    {
        // Fake metadata values alone cannot make a save.
        if (!hasNonMetadataRows())
        {
            // Must have one legit entry if we're going to proceed to the next step
            return getString(R.string.wp_flowsheet_add_reading_no_rows);
        }

        // Validate blood pressure completeness
        if (flowsheet.hasBloodGlucoseMetadata() && !isBloodPressureComplete(valuesByRowId))
        {
            return getString(R.string.wp_flowsheet_blood_pressure_incomplete);
        }

        // Go through and validate each row.  Return to the user the first error discovered.
        java.util.Set<Map.Entry> entrySet = valuesByRowId.entrySet();

        String errorMessage;
        String rowId, value;
        FlowsheetRow row;
        for (Map.Entry entry : entrySet)
        {
            rowId = (String)entry.getKey();
            value = (String)entry.getValue();

            row = (FlowsheetRow)rowsById.get(rowId);
            if (row == null)
            {
                continue;
            }

            errorMessage = validateValue(value, row.isNumeric(), row.hasMaxValue(), row.getMaxValue(),
                    row.hasMinValue(), row.getMinValue(), row.getName(), row.getDecimals());

            if (errorMessage != null)
            {
                return errorMessage;
            }
        }

        // All fields ok
        return null;
    }

    // Builds the request to delete all entries corresponding to the selected date (or date/time). Right now, this one
    // just clears all values.
    private String buildDeleteRequest()
    {
        // Create the request and begin building the string
        StringBuilder request = new StringBuilder();
        // A delete uses the add-readings request with every existing reading's values set to nil.
        request.append("<AddReadingsRequest xmlns=\"urn:Epic-com:MyChartMobile.2014.Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");
        {
            // Episode ID
            request.append("<EpisodeID>").append(flowsheet.getEpisodeId()).append("</EpisodeID>");

            request.append("<Readings>");
            {
                java.util.Set<Map.Entry> entrySet = readingsByRowId.entrySet();

                String rowId;
                FlowsheetReading reading;
                FlowsheetRow row;
                for (Map.Entry entry : entrySet)
                {
                    rowId = (String)entry.getKey();
                    reading = (FlowsheetReading)entry.getValue();
                    row = (FlowsheetRow)rowsById.get(rowId);

                    // Stops at the first reading whose row is unknown. Readings after it are left
                    // out of the request.
                    if (row == null)
                    {
                        // Shouldn't happen but just in case we're there somehow we'll stop.
                        break;
                    }

                    // Create the reading
                    request.append("<NewFlowsheetReading>");
                    {
                        // Rowid, and time
                        request.append("<RowID>").append(rowId).append("</RowID>");

                        // Value should be nulled out if we have a string
                        if (row.isString())
                        {
                            request.append("<StringValue i:nil=\"true\"></StringValue>");
                        }

                        // Value should be nulled out if we have a number
                        if (row.isNumeric())
                        {
                            request.append("<NumericValue i:nil=\"true\"></NumericValue>");
                        }

                        // Value should be nulled out if we have a custom list option
                        if (row.isCustomList())
                        {
                            request.append("<CustomListValue>");
                            {
                                request.append("<Value xmlns=\"http://schemas.datacontract.org/2004/07/Epic.MyChart.Mobile.DataContracts.Flowsheets2014\" ");
                                {
                                    request.append(" i:nil=\"true\"");
                                }
                                request.append("></Value>");
                            }
                            request.append("</CustomListValue>");
                        }

                        // Add the instant taken
                        String formattedTime = DateUtil.formatDateOfType(getContext(), reading.getInstantTaken(), DateUtil.DateFormatType.SERVER);
                        request.append("<InstantTaken>");
                        {
                            request.append(formattedTime);
                        }
                        request.append("</InstantTaken>");

                        // Use the instant taken OG for the reading OG as well.
                        String originalDate = DateUtil.formatDateOfType(getContext(), reading.getOriginalInstantTaken(), DateUtil.DateFormatType.SERVER);
                        request.append("<OriginalInstantTaken>").append(originalDate).append("</OriginalInstantTaken>");

                        // Is edited is always true for deletes.
                        request.append("<IsEdited>true</IsEdited>");
                        request.append("<Line>");
                        {
                            request.append(reading.getLine());
                        }
                        request.append("</Line>");
                    }
                    request.append("</NewFlowsheetReading>");
                }
            }
            request.append("</Readings>");
        }
        request.append("</AddReadingsRequest>");

        return request.toString();
    }

    // Builds the request that saves the entered values and clears the removed ones.
    private String buildSaveRequest()
    {
        // Create the request and begin building the string
        StringBuilder builder = new StringBuilder();
        builder.append("<AddReadingsRequest xmlns=\"urn:Epic-com:MyChartMobile.2014.Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");
        {
            // Episode ID
            builder.append("<EpisodeID>").append(flowsheet.getEpisodeId()).append("</EpisodeID>");

            builder.append("<Readings>");
            {
                // The fake metadata values are sent as strict metadata of their real rows.
                // A copy is used so the entered metadata values stay in place for a later retry.
                Map valuesToSend = new HashMap(valuesByRowId);
                Map fakeRowsToUpdate = extractFakeMetadata(valuesToSend);

                // We made up some readings for the metadata rows. We have to remove them so that we don't send invalid
                // readings up to the server.
                removeFakeMetadata(readingsByRowId);

                java.util.Set<Map.Entry> entrySet = valuesToSend.entrySet();

                String rowId, value;
                FlowsheetReading reading;
                FlowsheetRow row;
                boolean isEdited = false;
                for (Map.Entry entry : entrySet)
                {
                    rowId = (String)entry.getKey();
                    value = (String)entry.getValue();

                    row = (FlowsheetRow)rowsById.get(rowId);
                    reading = (FlowsheetReading)readingsByRowId.get(rowId);

                    if (row == null)
                    {
                        continue;
                    }

                    // Whether or not this was edited depends on if we already had readings.
                    isEdited = !isReadingsEmpty() && (!valuesByRowId.containsKey(rowId) || readingsByRowId.containsKey(rowId));

                    // Open up the reading
                    builder.append("<NewFlowsheetReading>");
                    {
                        // Rowid, and time
                        builder.append("<RowID>").append(rowId).append("</RowID>");

                        if (row.isString())
                        {
                            builder.append("<StringValue>");
                            {
                                // String and list values are XML-escaped. Numeric values are
                                // written as stored, already formatted with fixed digits.
                                String sanitizedString = XmlUtils.escapeXml(value, false);
                                builder.append(sanitizedString);
                            }
                            builder.append("</StringValue>");
                        }

                        if (row.isNumeric())
                        {
                            builder.append("<NumericValue>");
                            {
                                builder.append(value);
                            }
                            builder.append("</NumericValue>");
                        }

                        if (row.isCustomList())
                        {
                            builder.append("<CustomListValue>");
                            {
                                builder.append("<Value xmlns=\"http://schemas.datacontract.org/2004/07/Epic.MyChart.Mobile.DataContracts.Flowsheets2014\">");
                                builder.append(XmlUtils.escapeXml(value, false));
                                builder.append("</Value>");
                            }
                            builder.append("</CustomListValue>");
                        }

                        // If we have a time for the row, let's use it.  Otherwise, we'll fill it in with the selected date/time
                        Date valueTime = (Date)timesByRowId.get(rowId);
                        // Day entries use the row's own time. Otherwise, or with no time, the
                        // selected date is used.
                        String formattedDateTime = valueTime == null ?
                                DateUtil.formatDateOfType(getContext(), selectedDate, DateUtil.DateFormatType.SERVER) :
                                DateUtil.formatDateOfType(getContext(), valueTime, DateUtil.DateFormatType.SERVER);

                        builder.append("<InstantTaken>");
                        {
                            builder.append(formattedDateTime);
                        }
                        builder.append("</InstantTaken>");

                        // Original time and line are sent only when updating an existing reading.
                        if (!isReadingsEmpty() && reading != null)
                        {
                            String originalDate = DateUtil.formatDateOfType(getContext(), reading.getOriginalInstantTaken(), DateUtil.DateFormatType.SERVER);
                            builder.append("<OriginalInstantTaken>").append(originalDate).append("</OriginalInstantTaken>");
                        }

                        builder.append("<IsEdited>");
                        {
                            builder.append(isEdited);
                        }
                        builder.append("</IsEdited>");

                        if (!isReadingsEmpty() && reading != null)
                        {
                            builder.append("<Line>");
                            {
                                builder.append(reading.getLine());
                            }
                            builder.append("</Line>");
                        }

                        // Add in metadata as we know we'll need it
                        Map metadata = buildStrictMetadata(rowId, fakeRowsToUpdate);
                        appendMapAsXml(metadata, "StrictMetadata", builder);
                    }
                    builder.append("</NewFlowsheetReading>");
                }

                // Now do the nulls
                entrySet = readingsByRowId.entrySet();
                // A row with an existing reading but no current value was cleared by the user, so
                // a nil reading is sent for it.
                for (Map.Entry entry : entrySet)
                {
                    rowId = (String)entry.getKey();
                    reading = (FlowsheetReading)entry.getValue();

                    row = (FlowsheetRow)rowsById.get(rowId);
                    if (!valuesByRowId.containsKey(rowId) && row != null) // Empty value
                    {
                        // Create the reading
                        builder.append("<NewFlowsheetReading>");
                        {
                            // Rowid, and time
                            builder.append("<RowID>").append(rowId).append("</RowID>");

                            // Value should be nulled out if we have a string
                            if (row.isString())
                            {
                                builder.append("<StringValue i:nil=\"true\"></StringValue>");
                            }

                            // Value should be nulled out if we have a number
                            if (row.isNumeric())
                            {
                                builder.append("<NumericValue i:nil=\"true\"></NumericValue>");
                            }

                            // Value should be nulled out if we have a custom list option
                            if (row.isCustomList())
                            {
                                builder.append("<CustomListValue>");
                                {
                                    builder.append("<Value xmlns=\"http://schemas.datacontract.org/2004/07/Epic.MyChart.Mobile.DataContracts.Flowsheets2014\" ");
                                    {
                                        builder.append(" i:nil=\"true\"");
                                    }
                                    builder.append("></Value>");
                                }
                                builder.append("</CustomListValue>");
                            }

                            // Add the instant taken
                            String formattedTime = DateUtil.formatDateOfType(getContext(), reading.getInstantTaken(), DateUtil.DateFormatType.SERVER);
                            builder.append("<InstantTaken>");
                            {
                                builder.append(formattedTime);
                            }
                            builder.append("</InstantTaken>");

                            // Use the instant taken OG for the reading OG as well.
                            String originalDate = DateUtil.formatDateOfType(getContext(), reading.getOriginalInstantTaken(), DateUtil.DateFormatType.SERVER);
                            builder.append("<OriginalInstantTaken>").append(originalDate).append("</OriginalInstantTaken>");

                            // Is edited is always true for cleared values.
                            builder.append("<IsEdited>true</IsEdited>");
                            builder.append("<Line>");
                            {
                                builder.append(reading.getLine());
                            }
                            builder.append("</Line>");
                        }
                        builder.append("</NewFlowsheetReading>");
                    }
                }
            }
            builder.append("</Readings>");
        }
        builder.append("</AddReadingsRequest>");

        return builder.toString();
    }

    // Re-populates the rowsById map from the flowsheet's rows.
    private void rebuildRowMap()
    {
        if (flowsheet != null)
        {
            // Rebuilt from scratch so rows removed from the flowsheet do not linger.
            rowsById.clear();
            for (FlowsheetRow row : (List<FlowsheetRow>)flowsheet.getRows())
            {
                rowsById.put(row.getRowId(), row);
            }
        }
    }

    // Counts a fetch attempt and returns true once the limit has been reached
    private boolean exceededFocusAttempts()
    {
        // Post-increment: the check uses the old count, then adds one. With a limit of 5, calls
        // with counts 0 through 4 return false, and the sixth call returns true. That allows five
        // page fetches before giving up.
        return focusAttempts++ >= READING_FETCH_ATTEMPT_LIMIT;
    }

    private void confirmAbnormalReadings()
    {
        List abnormalRowNames = new ArrayList();
        Set<Map.Entry> entrySet = valuesByRowId.entrySet();

        String rowId, value;
        FlowsheetRow row;
        for (Map.Entry entry : entrySet)
        {
            rowId = (String)entry.getKey();
            value = (String)entry.getValue();

            row = (FlowsheetRow)rowsById.get(rowId);
            if (row == null)
            {
                continue;
            }
            else if (!row.isNumeric() || !TrackMyHealthUtils.isNumericValue(value))
            {
                continue;
            }
            else
            {
                double rowValue = Double.parseDouble(value);
                // Warning limits are separate from the hard limits in validateValue. Going past
                // them only asks the user to confirm; it does not block the save.
                if ((row.hasWarningMaxValue() && rowValue > row.getWarningMaxValue()) ||
                        (row.hasWarningMinValue() && rowValue < row.getWarningMinValue()))
                {
                    abnormalRowNames.add(row.getName());
                }
            }
        }

        if (abnormalRowNames.isEmpty())
        {
            startSaveReadings();
        }
        else
        {
            Map dict = new HashMap();
            dict.put("AbnormalRowNames", joinRowNames(abnormalRowNames));
            String alertMessage = CustomStrings.getFormattedString(getContext(), CustomStrings.StringType.ABNORMAL_FLOWSHEET_READING_ALERT, dict);
            String positiveText = getString(R.string.wp_flowsheet_add_readings_continue_saving);
            String negativeText = getString(R.string.wp_flowsheet_add_readings_go_back);
            DialogUtil.showConfirmDialog(getContext(), "", alertMessage, positiveText, negativeText, new DialogUtil.ConfirmDialogCallback()
            {
                @Override
                public void onNegativeClick(DialogInterface dialog, int which)
                {
                    // Go back, so no need for an action.
                }

                @Override
                public void onPositiveClick(DialogInterface dialog, int which)
                {
                    startSaveReadings();
                }

                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    // No action needed.
                }
            });
        }
    }

    // Removes the cached readings of the selected date (or date/time) and returns the index where new ones belong
    private int findReadingIndex()
    {
        // Removes every cached reading that matches the selected date or second, so the fresh copy
        // fetched from the server can be spliced in without duplicates.
        List allReadings = EpisodeReadingCache.readingsFor(flowsheet.getEpisodeId());
        if (allReadings == null)
        {
            return -1;
        }

        boolean isDayEntry = flowsheet.isDayEntry();
        // This index points at the last matching reading when there is one.
        int readingIndex = findInsertIndex(allReadings, 0, allReadings.size(), selectedDate, isDayEntry);

        if (readingIndex < 0)
        {
            // No good, didn't find anything.
            return -1;
        }
        else if (readingIndex == allReadings.size() || !isBeforeOrSame(((FlowsheetReading)allReadings.get(readingIndex)).getInstantTaken(), selectedDate, isDayEntry))
        {
            // Nothing to remove at this index
            return readingIndex;
        }

        // Otherwise, remove the matching readings going backwards
        for (int i = readingIndex; i >= 0; i--)
        {
            if (!isBeforeOrSame(((FlowsheetReading)allReadings.get(i)).getInstantTaken(), selectedDate, isDayEntry))
            {
                // The first non-matching reading stays; new readings go right after it.
                return i + 1;
            }

            allReadings.remove(i);
        }

        // There's nothing before we get here, so insert 0 here.
        return 0;
    }

    private void startDeleteReadings()
    {
        // getAndSet starts only one save or delete at a time. The flag is reset in showAddFailure.
        if (!isSaving.getAndSet(true))
        {
            loadingMessageView.setText(R.string.wp_flowsheet_delete_readings_dialog);
            loadingView.setVisibility(View.VISIBLE);
            ViewUtil.hideKeyboard(requireActivity());
            // Must be set before the request is sent, because onUpdateFinished reads it to choose
            // the delete path.
            pendingDelete = true;
            reloadReadings(buildDeleteRequest());
        }
    }

    private void startSaveReadings()
    {
        if (!isSaving.getAndSet(true))
        {
            loadingMessageView.setText(R.string.wp_flowsheet_save_readings_dialog);
            loadingView.setVisibility(View.VISIBLE);
            ViewUtil.hideKeyboard(requireActivity());
            reloadReadings(buildSaveRequest());
        }
    }

    // Sends the given request and handles the result.
    private void reloadReadings(String readings)
    {
        // Dims the content while the request is running.
        scrollView.setAlpha(0.25f);
        FlowsheetService.addReadings(readings, new LoadCallback()
        {
            @Override
            public void onStart()
            {
                // FlowsheetService.addReadings calls onStart for a PARTIAL-SUCCESS reply.
                onUpdateFinished(false);
            }

            @Override
            public void onError(ServiceResponse response)
            {
                showAddFailure();
            }

            @Override
            public void onComplete()
            {
                onUpdateFinished(false);
            }
        });
    }

    // Preference key for not showing the incomplete load dialog again
    private String getNotShowAgainKey()
    {
        // Prefixed with the account key, so the opt-out is separate for each account.
        return AppPreferences.getAccountKey() + KEY_NOT_SHOW_AGAIN;
    }

    // Rebuilds the value, time and custom list maps from the current readings and returns the time of the first one
    private Date rebuildFromReadings()
    {
        // All three maps are rebuilt from readingsByRowId. The returned date is the time of the
        // first reading in map iteration order, or null if there are none.
        valuesByRowId.clear();
        timesByRowId.clear();
        customListIndexes.clear();

        // Update each entry in the readingsByRow map
        Date startingDate = null;
        FlowsheetReading reading;
        FlowsheetRow row;
        Date readingTime;
        for (Object readingObj : readingsByRowId.values())
        {
            reading = (FlowsheetReading)readingObj;
            row = (FlowsheetRow)rowsById.get(reading.getRowId());
            // Stops at the first reading whose row is unknown. Readings after it get no value or
            // time.
            if (row == null)
            {
                // Shouldn't happen, but we can't do anything about this row then if we somehow get there.
                break;
            }
            int precision = row.getDecimals();
            valuesByRowId.put(reading.getRowId(), reading.formatValue(false, precision));

            readingTime = reading.getInstantTaken();
            timesByRowId.put(reading.getRowId(), readingTime);

            // Keeps only the first reading's time.
            startingDate = startingDate == null ? readingTime : startingDate;

            // Update the custom list value index if necessary
            if (reading.isCustomListValue())
            {
                List values = row.getCustomOptions();
                Iterator iterator = values.iterator();
                int i = 0;
                while (iterator.hasNext())
                {
                    // Finds the index of the option whose value matches. If none matches, i ends
                    // equal to the option count.
                    if (((CustomListOption)iterator.next()).getValue().equals(reading.formatValue(false, precision)))
                    {
                        break;
                    }
                    i++;
                }

                customListIndexes.put(reading.getRowId(), i);
            }
        }
        return startingDate;
    }

    private boolean isReadingsEmpty()
    {
        return readingsByRowId.isEmpty();
    }

    private void focusActiveEditText()
    {
        activeView.requestFocus();
        InputMethodManager manager = (InputMethodManager)requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(activeView, InputMethodManager.SHOW_IMPLICIT);
    }

    // Focuses on the date.
    private void focusDateView()
    {
        dateRootView.requestFocus();
    }

    private void showAddFailure()
    {
        // Show an error to the user
        DialogUtil.showMessageDialog(getContext(), R.string.wp_flowsheet_addreadingfail);
        loadingView.setVisibility(View.GONE);
        scrollView.setAlpha(1);
        isSaving.set(false);
        if (listener != null)
        {
            listener.onSaveFailed();
        }
    }

    // Refreshes the displayed reading values.
    private void refreshReadingValues()
    {
        // Show the prompts of the rows without a reading
        Set<String> removeKeys = noneditableViewsByRowId.keySet();
        // Shows the prompt for every list row that has no reading.
        for (String rowId : removeKeys)
        {
            if (!readingsByRowId.containsKey(rowId))
            {
                // No reading by this ID.
                TextView textView = (TextView)noneditableViewsByRowId.get(rowId);
                if (textView != null)
                {
                    textView.setVisibility(View.VISIBLE);
                }
            }
        }

        for (TextView view : (Collection<TextView>)readingViewsByRowId.values())
        {
            // Clears all values first, so rows whose reading went away do not keep stale text.
            view.setText("");
        }

        FlowsheetRow row;
        TextView view;
        String readingValue;
        Set<Map.Entry> entries = readingsByRowId.entrySet();
        double numericValue;
        for (Map.Entry entry : entries)
        {
            readingValue = null;
            String rowId = (String)entry.getKey();
            view = (TextView)readingViewsByRowId.get(rowId);
            row = (FlowsheetRow)rowsById.get(rowId);
            if (row == null)
            {
                // This should not happen, but if we somehow get here, we stop.
                break;
            }

            if (view != null)
            {
                readingValue = ((FlowsheetReading)entry.getValue()).formatValue(true, row.getDecimals());
                view.setText(valueOrDummy(readingValue));

                if (row.isNumeric())
                {
                    try
                    {
                        numericValue = FormatterUtil.parseDecimal(readingValue);
                        view.setTextColor(TrackMyHealthUtils.getDefaultTextColor(getContext(), TrackMyHealthUtils.isOutOfRange(numericValue, row)));
                    }
                    catch (ParseException e)
                    {
                        Log.e("PARSE ERROR", "Double: " + readingValue + " Locale: " + LocaleUtil.getAndroidFormatterLocale());
                    }
                }
                else if (row.isCustomList())
                {
                    // We need to flip the appropriate visibilities
                    view = (TextView)noneditableViewsByRowId.get(rowId);
                    if (view != null)
                    {
                        view.setVisibility(View.GONE);
                    }

                    view = (TextView)readingViewsByRowId.get(rowId);
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // Updates the banner text
    private void updateTrackHeader()
    {
        String trackMyHealthBanner = CustomStrings.getStringValue(getContext(), CustomStrings.StringType.TRACK_MY_HEALTH_HEADER);
        if (!StringUtils.isNullOrWhiteSpace(trackMyHealthBanner))
        {
            bannerView.setText(trackMyHealthBanner);
            bannerView.setVisibility(View.VISIBLE);
        }
    }

    private void updateDateDisplay()
    {
        // Day entries show only the date.  The date can be picked only when this isn't a day entry and there are no
        // existing readings.
        DateUtil.DateFormatType dateFormat = flowsheet.isDayEntry() ? DateUtil.DateFormatType.MEDIUM : DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME;
        // The date can be chosen only when adding new readings to an entry that is not a day
        // entry.
        boolean isDateEditable = ((!flowsheet.isDayEntry()) && isReadingsEmpty());
        dateView.setText(DateUtil.formatDateOfType(getContext(), selectedDate, dateFormat));
        dateRootView.setVisibility(View.VISIBLE);
        if (isDateEditable)
        {
            if (!readOnly)
            {
                InstrumentationCallbacks.setOnClickListenerCalled(dateRootView, v -> showDatePicker(v));
            }
        }
        else
        {
            dateView.setTextColor(ColorUtil.getColorOrBlack(getContext(), R.color.wp_tmh_add_readings_date_disabled));
        }

        // Focus the date view
        dateRootView.post(AddFlowsheetReadingsFragment.this::focusDateView);
    }

    private void updateDeleteButton()
    {
        if (!isReadingsEmpty())
        {
            deleteButton.setVisibility(View.VISIBLE);
            InstrumentationCallbacks.setOnClickListenerCalled(deleteButton, v -> showDeleteConfirm(v));
        }
    }

    private void refreshAll()
    {
        updateTrackHeader();
        updateInstructions();
        updateDateDisplay();
        populateReadingRows();
        if (readOnly)
        {
            showNoneditableSnackbar();
        }
        else
        {
            updateDeleteButton();
        }
    }

    // Updates the currently selected date/time that we'll use in various ways
    private void ensureSelectedTime()
    {
        // With no readings, the current minute is proposed. If readings already exist at that
        // minute, the user is asked to edit them or pick another time.
        if (isReadingsEmpty())
        {
            // We don't have any current readings, so let's prepopulate the selected date to now.
            if (selectedDate == null)
            {
                Calendar calendar = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
                // Seconds are zeroed, so the time can match readings to the second.
                calendar.set(Calendar.SECOND, 0);
                Date todaysDate = calendar.getTime();
                Map readingsOnDay = TrackMyHealthUtils.getReadingsMapForDate(flowsheet, todaysDate);
                if (readingsOnDay.isEmpty())
                {
                    // Nothing recorded at this time, so we can use it.
                    selectedDate = todaysDate;
                }
                else if (TrackMyHealthUtils.hasReadingOnDate(flowsheet, todaysDate))
                {
                    // Ask whether to edit the readings at this time
                    showEditableDateConfirm(todaysDate);
                }
                else
                {
                    // Ask the user to pick another time
                    showNoneditablePrompt(todaysDate);
                }
            }
        }
        else
        {
            // We've got readings with actual times on them, so take the time from them.
            selectedDate = rebuildFromReadings();
        }
    }

    private void updateInstructions()
    {
        String instructions = flowsheet.getInstructions();
        if (!StringUtils.isNullOrWhiteSpace(instructions))
        {
            instructionsView.setText(instructions);
            instructionsView.setVisibility(View.VISIBLE);
        }
    }

    // Shows a date picker for the date on which we'll be saving these readings.
    private void showDatePicker(View view)
    {
        // Pin the default locale to the formatter locale for the date/time pickers
        Locale.setDefault(LocaleUtil.getAndroidFormatterLocale());

        DatePickerFragment datePicker;

        if (selectedDate == null)
        {
            // -1 values leave the picker's start date to DatePickerFragment.
            datePicker = new DatePickerFragment(-1, -1, -1, DatePickerFragment.AllowedDateType.Past, null);
        }
        else
        {
            // Start from the selected date
            Calendar calendar = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
            calendar.setTime(selectedDate);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            datePicker = new DatePickerFragment(year, month, day, DatePickerFragment.AllowedDateType.Past, null);
        }

        datePicker.setTitle(flowsheet.getName());
        datePicker.setMessage(getString(R.string.wp_flowsheet_select_date_message));
        datePicker.setAcceptButtonText(getString(R.string.wp_flowsheet_select_date_for_add_readings));
        datePicker.setRejectButtonText(getString(R.string.wp_flowsheet_cancel_date_for_add_readings));
        datePicker.show(getChildFragmentManager(), TAG_DATE_PICKER);
    }

    public void onDateSelected(Date date)
    {
        // Marked before the time picker opens, so restoreLocale does not undo the pinned locale
        // between the two pickers.
        isTimePickerShowing = true;
        calendar.setTime(date);
        showTimePicker(date, selectedDate, flowsheet.getName(), getString(R.string.wp_flowsheet_select_time_message));
    }

    /**
     * Called when a date or time picker has been closed.
     *
     * @param isSet True if a value was picked; false if the picker was cancelled
     */
    public void onPickerClosed(boolean isSet)
    {
        // With no date at all, cancelling leaves the screen, because readings cannot be saved
        // without a date.
        if (!isSet && selectedDate == null)
        {
            // Nothing was picked and there's no date to use, so leave the screen
            if (getActivity() instanceof MyChartActivity)
            {
                ((MyChartActivity)getActivity()).backPressedCallback.handleOnBackPressed();
            }
            return;
        }

        if (flowsheet.isDayEntry())
        {
            // Set by onTimeSet so a picked time does not move focus away from the row; only a
            // cancel does that.
            if (skipNextFocus)
            {
                skipNextFocus = false;
            }
            else
            {
                if (focusedView != null)
                {
                    focusedView.requestFocus();
                }
                if (activeView != null)
                {
                    activeView.clearFocus();
                }
            }

            if (isPairedTimePick)
            {
                isPairedTimePick = false;
            }
        }

        isTimePickerShowing = false;
        // The locale always goes back to the saved one, whatever path was taken.
        Locale.setDefault(savedLocale);
    }

    public void onTimeSet(int hour, int minute)
    {
        if (flowsheet.isDayEntry())
        {
            // Store the picked time for the selected row.
            skipNextFocus = true;
            // Only hour and minute come from the picker. The date comes from selectedDate through
            // combineDateAndTime.
            Calendar calendar = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            Date date = calendar.getTime();
            Date fullDate = DateUtil.combineDateAndTime(selectedDate, date);
            String dateLabel = DateUtil.formatDateOfType(getContext(), fullDate, DateUtil.DateFormatType.TIME);

            // Both halves of a two-value row share the picked time.
            timesByRowId.put(selectedRow.getUnits(), fullDate);
            if (selectedRow instanceof FlowsheetTwoRowsWithReadings)
            {
                timesByRowId.put(((FlowsheetTwoRowsWithReadings)selectedRow).getSecondName(), fullDate);
            }

            if (selectedTimeView != null)
            {
                selectedTimeView.setText(dateLabel);
                selectedTimeView.setVisibility(View.VISIBLE);
            }

            // A custom list dialog may be waiting for this time.
            if (isPairedTimePick)
            {
                isPairedTimePick = false;
                if (pendingFirstTimeView != null && pendingSecondTimeView != null)
                {
                    showCustomListDialog(pendingFirstTimeView, pendingSecondTimeView, selectedRow.getRow());
                }
                return;
            }

            // Move keyboard focus to the last active EditText as if the time picker hadn't disrupted our keyboard
            if (activeView != null)
            {
                // Small delay before showing the keyboard
                activeView.postDelayed(this::focusActiveEditText, 500);
            }
        }
        else
        {
            // Combine the picked time with the picked date.
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            Date date = calendar.getTime();

            // hasReadingOnDate is true when no non-editable reading is at this time. A time with
            // non-editable readings asks the user to pick again. A free time is taken at once, and
            // a time with editable readings asks to edit them.
            if (!TrackMyHealthUtils.hasReadingOnDate(flowsheet, date))
            {
                // Ask the user to pick another time
                showNoneditablePrompt(date);
            }
            else
            {
                Map otherReadings = TrackMyHealthUtils.getReadingsMapForDate(flowsheet, date);
                if (otherReadings.isEmpty())
                {
                    // Nothing recorded at this time. We can set this date right now
                    selectedDate = date;
                    String dateLabel = DateUtil.formatDateOfType(getContext(), selectedDate, DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME);
                    dateView.setText(dateLabel);
                }
                else
                {
                    // Otherwise, ask whether to edit the readings at this time.
                    showEditableDateConfirm(date);
                }
            }
        }
    }

    private void showNoneditablePrompt(Date todaysDate)
    {
        String title = getString(R.string.wp_flowsheet_noneditable_readings_pick_date_time_title);
        String message = getString(R.string.wp_flowsheet_noneditable_readings_pick_date_time_message);
        // Starts from the selected day, or the given date if none is set yet. The clock shows the
        // given time.
        showTimePicker(selectedDate == null ? todaysDate : selectedDate, todaysDate, title, message);
    }

    private void showEditableDateConfirm(final Date date)
    {
        String title = getString(R.string.wp_flowsheet_editable_readings_pick_date_time_title);
        String formattedDateString = DateUtil.formatDateOfType(getContext(), date, DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME);
        String message = getString(R.string.wp_flowsheet_editable_readings_pick_date_time_message, formattedDateString);
        String positiveText = getString(R.string.wp_flowsheet_editable_readings_pick_date_time_positive);
        String negativeText = getString(R.string.wp_flowsheet_editable_readings_pick_date_time_negative);
        DialogUtil.showConfirmDialog(getContext(), title, message, positiveText, negativeText, new DialogUtil.ConfirmDialogCallback()
        {
            // Records that the picker was opened, so the dismiss handler does not close the
            // screen.
            boolean timePickerOpened;

            @Override
            public void onNegativeClick(DialogInterface dialog, int which)
            {
                timePickerOpened = true;
                showTimePicker(date, date, flowsheet.getName(), getString(R.string.wp_flowsheet_select_time_message));
            }

            @Override
            public void onPositiveClick(DialogInterface dialog, int which)
            {
                selectedDate = date;
                String dateLabel = DateUtil.formatDateOfType(getContext(), selectedDate, DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME);
                dateView.setText(dateLabel);

                // Load the readings of this date/time
                readingsByRowId.clear();
                readingsByRowId.putAll(TrackMyHealthUtils.getReadingsMapForDate(flowsheet, selectedDate));

                addStrictMetadata(readingsByRowId);

                rebuildFromReadings();
                refreshReadingValues();
            }

            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // The user cancelled without a date, so we need to go back to wherever they were previously
                if (selectedDate == null && !timePickerOpened)
                {
                    if (getActivity() instanceof MyChartActivity)
                    {
                        ((MyChartActivity)getActivity()).backPressedCallback.handleOnBackPressed();
                    }
                }
            }
        });
    }

    // Allows providing a custom message and show some other date/time
    private void showTimePicker(Date selectedDate, Date timeToShow, String title, String message)
    {
        // Pin the default locale to the formatter locale for the date/time pickers
        Locale.setDefault(LocaleUtil.getAndroidFormatterLocale());

        // -1 means no preset time.
        int hour = -1;
        int minute = -1;

        if (timeToShow != null)
        {
            Calendar calendar = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
            calendar.setTime(timeToShow);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }

        // Only past times are allowed for today
        TimePickerFragment timePicker = TimePickerFragment.newInstance(hour, minute, DateUtil.isToday(selectedDate) ?
                TimePickerFragment.AllowedTimeType.Past : TimePickerFragment.AllowedTimeType.All, null);

        timePicker.setTitle(title);
        timePicker.setMessage(message);
        timePicker.setAcceptButtonText(getString(R.string.wp_flowsheet_select_date_for_add_readings));
        timePicker.setRejectButtonText(getString(R.string.wp_flowsheet_cancel_date_for_add_readings));
        timePicker.show(getChildFragmentManager(), TAG_TIME_PICKER);
    }

    private void showDeleteConfirm(View v)
    {
        // ConfirmDialogListener holds this fragment and handles the confirm.
        DialogUtil.showConfirmDialog(getContext(), R.string.wp_flowsheet_delete_readings_dialog_title, R.string.wp_flowsheet_delete_readings_dialog_message,
                R.string.wp_flowsheet_delete_readings_dialog_positive, R.string.wp_flowsheet_delete_readings_dialog_negative, new ConfirmDialogListener(this));
    }
}
