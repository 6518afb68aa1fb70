/*
 * Shows one patient appointment as a list of rows and carries out the actions those rows offer.
 * The appointment arrives as a parcelable argument. buildAppointmentItems turns it into
 * AppointmentListItem rows in one shared list, and setupRecyclerView binds that list to an
 * AppointmentAdapter that reports clicks back to onClick. A click opens the map, contacts or
 * change screen, or starts a calendar insert, sometimes only after an address lookup service
 * replies through the inner ResultReceiver. A click can also send a PDF download request whose
 * response reaches onRequestSuccess, where the file is saved and opened in a PDF viewer. The
 * fields title and eventLocation carry values from a click to the later callback that uses them.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrizo.patient.R;

import edu.alrizo.library.model.patient.Appointment;
import edu.alrizo.library.model.patient.AppointmentEducation;
import edu.alrizo.alrizo.activity.AppointmentContactsActivity;
import edu.alrizo.alrizo.activity.common.WebViewPdfActivity;
import edu.alrizo.alrizo.activity.map.MapsActivity;
import edu.alrizo.alrizo.activity.patient.AppointmentActivity;
import edu.alrizo.alrizo.ui.patient.appointments.change.ChangeAppointmentActivity;
import edu.alrizo.alrizo.service.AddressLookupIntentService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import edu.alrizo.library.datahelper.DataHelper;
import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.library.utility.DateTime;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.adapter.recycler.patient.AppointmentAdapter;
import edu.alrizo.alrizo.fragment.base.authentication.BaseAuthenticatedPatientFragment;
import edu.alrizo.alrizo.model.NavigationBarItem;
import edu.alrizo.alrizo.model.cell.patient.AppointmentListItem;
import edu.alrizo.alrizo.model.request.patient.EducationGuideRequest;
import edu.alrizo.alrizo.model.request.patient.PatientAppointmentGuideRequest;
import edu.alrizo.alrizo.model.response.patient.EducationGuideResponse;
import edu.alrizo.alrizo.model.response.patient.PatientAppointmentGuideResponse;
import edu.alrizo.alrizo.utility.Pdf;
import edu.alrizo.alrizo.view.RecyclerViewDividerItemDecoration;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The fragment is both the response callback for its data requests and the click listener handed
 * to its adapter. The wildcard response type lets one onRequestSuccess receive both the education
 * guide and the appointment guide responses.
 */
public class AppointmentFragment extends BaseAuthenticatedPatientFragment<MobileResponse<?>> implements RecyclerViewAdapter.ItemClickListener<AppointmentListItem> {


    /**
     * Read from the "APPOINTMENT" argument and replaced in onResume when the host activity holds a
     * different instance. While it is null no rows are built, so the list stays empty.
     */
    private Appointment appointment;
    private View rootView;

    /**
     * The same list instance is given to every adapter built here and is cleared and refilled in
     * place, so a rebuild changes what any adapter holding it shows.
     */
    private final List<AppointmentListItem> items = new ArrayList<>();
    /**
     * Set from the clicked row just before an education guide request is sent. It is read again
     * only when the response arrives, to name the saved file and the viewer screen.
     */
    private String title = "";
    /**
     * The address put into the calendar event. The address lookup receiver fills it; a calendar
     * click without coordinates empties it.
     */
    private String eventLocation = "";

    //forces a new adapter when the appointment has changed
    private boolean refreshPending = false;

    /**
     * Needed empty constructor for instantiation by the fragment manager
     */
    public AppointmentFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        // Rows are built here, before any view exists, so the first adapter made in onCreateView
        // already has content.
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            //read the appointment
            this.appointment = bundle.getParcelable("APPOINTMENT");
        }
        buildAppointmentItems();

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_recycler_view_base, container, false);
        setupRecyclerView(rootView);
        toolbar = rootView.findViewById(R.id.toolbar);
        // The inflater's context must be an AppCompatActivity for the casts below. The up arrow is
        // enabled only after setSupportActionBar, because getSupportActionBar returns the toolbar
        // installed by that call.
        toolbar.setTitle("Appointment");
        ((AppCompatActivity) rootView.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) rootView.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() != null && getActivity() instanceof AppointmentActivity) {
            // The test compares references, so any different Appointment instance from the
            // activity, even one with equal data, triggers a rebuild.
            if (getActivity() instanceof AppointmentActivity && appointment != ((AppointmentActivity) getActivity()).getAppointment()) {
                //This handles the case where an apppointment is changed via the change appointment fragment,
                //thereby causing the containing activity to update the active appointment to refresh downstream views
                Appointment changedAppointment = ((AppointmentActivity) getActivity()).getAppointment();
                // A null appointment from the activity leaves the current appointment and rows
                // untouched.
                if (changedAppointment != null) {
                    this.appointment = changedAppointment;
                    buildAppointmentItems();
                    // The flag is set before setupRecyclerView so that call creates a new adapter.
                    // If there is no view yet, the flag stays set and the next setupRecyclerView
                    // call from onCreateView consumes it.
                    refreshPending = true;
                    if (rootView != null) {
                        setupRecyclerView(rootView);
                    }
                }
            }
        }
    }

    /**
     * Setup the recycler view.
     *
     * @param rootView the inflated fragment view
     */
    private void setupRecyclerView(View rootView) {

        // Runs from onCreateView and again from onResume after an appointment change, so every
        // step below must tolerate being repeated on the same RecyclerView.
        recyclerView = rootView.findViewById(R.id.recycler_view);

        // Create an adapter and supply data to be displayed
        if (adapter == null || refreshPending) {
            // When the view is recreated without a pending refresh, the existing adapter is
            // reused, since it still points at the current items list.
            adapter = new AppointmentAdapter(getActivity(), items, this);
            refreshPending = false;
        }


        // Connect the adapter with the recycler view
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        // The divider decoration is added only once per RecyclerView, so calling this from
        // onResume after an appointment change does not stack another one.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new RecyclerViewDividerItemDecoration(getActivity(), ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.recycler_view_horizontal_line_divider_light), getResources().getDimensionPixelSize(R.dimen.standard_start_margin), getResources().getDimensionPixelSize(R.dimen.standard_end_margin)));
        }
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Setting the adapter last means the layout manager, divider and animator are in place
        // before the first bind.
        recyclerView.setAdapter(adapter);

    }

    /**
     * build the recycler view items
     */
    private void buildAppointmentItems() {
        if (appointment != null) {
            // Clearing first keeps a rebuild from appending a second copy of every row to the
            // shared list.
            items.clear();
            // Fixed rows come first in this order: detail, date and time. The optional map and
            // pawn rows follow, then the check-in row, then the button row.
            items.add(new AppointmentListItem(AppointmentListItem.Type.DETAIL, appointment));
            items.add(new AppointmentListItem(AppointmentListItem.Type.DISPlAY, appointment.getDates().getFormattedDate(), R.drawable.alrizo_universal_patient_icon_date));
            String time= appointment.getDates().getFormattedTime();
            items.add(new AppointmentListItem(AppointmentListItem.Type.DISPlAY, time, R.drawable.alrizo_universal_patient_icon_time));

            //Only display the map row if the location has coordinates
            if (appointment.getLocation() != null && appointment.getLocation().hasValidGeoCoordinates()) {
                // The map row shows the location name. Its MAPS action routes the click to
                // openMaps.
                items.add(new AppointmentListItem(AppointmentListItem.Type.ACTION_ITEM, appointment.getLocation().getName(), R.drawable.alrizo_universal_patient_icon_mappin, AppointmentListItem.Action.MAPS));
            }

            //Only display pawn number row if the pawn number is not null
            if (appointment.getPawnDetails() != null && appointment.getPawnDetails().getPawn() != null && appointment.getPawnDetails().getPawn().getNumber() != null) {
                items.add(new AppointmentListItem(AppointmentListItem.Type.DISPlAY, appointment.getPawnDetails().getPawn().getNumber(), R.drawable.alrizo_universal_patient_icon_pawn));
            }

            addCheckinItem();

            // Both buttons share one row, calendar first and adjust second. onClick picks between
            // them by indexing this array with the click position.
            items.add(new AppointmentListItem(AppointmentListItem.Type.BUTTONS,
                            new AppointmentListItem.Button(getStringResource(R.string.cell_patient_appointment_add_to_calendar), AppointmentListItem.ButtonType.CALENDAR),
                            new AppointmentListItem.Button(getStringResource(R.string.cell_patient_appointment_adjust_appointment), AppointmentListItem.ButtonType.CANCEL_RESCHEDULE)
                            ));

            // Instructions that are only whitespace are treated as absent, so neither the divider
            // nor the instructions row is added.
            if (appointment.getInstructions() != null && !appointment.getInstructions().trim().isEmpty()) {
                items.add(new AppointmentListItem(AppointmentListItem.Type.DIVIDER));
                items.add(new AppointmentListItem(AppointmentListItem.Type.SPECIAL_INSTRUCTIONS, appointment.getInstructions()));
            }

            // This divider is added even when the helpful information section below turns out
            // empty.
            items.add(new AppointmentListItem(AppointmentListItem.Type.DIVIDER));
            // A null location skips the site code test. A null site code throws once the
            // EPIC/education test fails.
            if ((appointment.getEducation() != null && appointment.getSourceSystem() != null && appointment.getSourceSystem().equals("EPIC") ) ||
                    (appointment.getLocation() != null && (appointment.getLocation().getSiteCode().equals("MCR") ||
                    appointment.getLocation().getSiteCode().equals("SMH"))) ) {

                // Example: source "EPIC" with education null and site code "MCR" shows this
                // header, the guide row and no education rows. Source "EPIC" with education null
                // and site code "XYZ" fails the outer test, so none of the section appears.
                items.add(new AppointmentListItem(AppointmentListItem.Type.HEADER, getStringResource(R.string.cell_patient_appointment_other_helpful_information_title)));

                // When the source is "EPIC", the short-circuit stops before getLocation, so a null
                // location is not dereferenced here. For any other source, reaching this test
                // means the outer condition passed through a non-null location.
                if ((appointment.getSourceSystem() != null && appointment.getSourceSystem().equals("EPIC")) ||
                        appointment.getLocation().getSiteCode().equals("MCR") ||
                        appointment.getLocation().getSiteCode().equals("SMH") ) {
                    items.add(new AppointmentListItem(AppointmentListItem.Type.ACTION_ITEM, getStringResource(R.string.fragment_patient_appointment_patient_appointment_guide), R.drawable.alrizo_universal_patient_icon_document, AppointmentListItem.Action.PAG, 1));
                }

                if (appointment.getEducation() != null) {
                    for (AppointmentEducation education : appointment.getEducation()) {
                        // Each education entry becomes its own row carrying its link. onClick
                        // later sends that link to downloadEducationGuide.
                        items.add(new AppointmentListItem(AppointmentListItem.Type.ACTION_ITEM, education.getDescription(), R.drawable.alrizo_universal_patient_icon_document, education.getLink(), AppointmentListItem.Action.LINKS, 1));
                    }
                }
            }
        }
    }

    /**
     * Adds the appropriate item to the overview section based on checkin status
     */
    private void addCheckinItem() {
        // Each of the four listed statuses adds one matching check-in row. Any other status adds
        // none.
        switch (appointment.getCheckIn().getStatus()) {
            case NOT_YET_AVAILABLE:
                items.add(new AppointmentListItem(AppointmentListItem.Type.ECHECKIN_NOT_YET_AVAILABLE, appointment));
                break;
            case COMPLETED:
                items.add(new AppointmentListItem(AppointmentListItem.Type.ECHECKIN_COMPLETED, appointment));
                break;
            case NOT_STARTED:
                items.add(new AppointmentListItem(AppointmentListItem.Type.ECHECKIN_NOT_STARTED, appointment));
                break;
            case IN_PROGRESS:
                items.add(new AppointmentListItem(AppointmentListItem.Type.ECHECKIN_IN_PROGRESS, appointment));
                break;
        }

    }

    @Override
    public void onRequestFailure(MobileResponse<?> businessRequest) {
        // Any failed request, from either download, shows the same generic retrieval error dialog.
        showDialog(getStringResource(R.string.fragment_error_unable_to_retrieve_title), getStringResource(R.string.fragment_error_unable_to_retrieve_message));
    }

    @Override
    public void onRequestSuccess(MobileResponse<?> businessRequest) {
        // The base class handles the response before the null check, so a null response still
        // reaches it.
        super.onRequestSuccess(businessRequest);
        if (businessRequest == null) {
            return;
        }
        if (businessRequest instanceof EducationGuideResponse) {
            final Intent intent = new Intent(getActivity(), WebViewPdfActivity.class);
            // The file name is built from the title of the last clicked education row and the
            // current time. The title is read when the response arrives, not when the request was
            // sent.
            String filename = Pdf.getPdfDocumentName(title, java.util.Calendar.getInstance().getTime());
            Pdf.saveFile(getActivity(), filename, ((EducationGuideResponse) businessRequest).getFileData());
            intent.putExtra("PDF", Pdf.getPdfFilePath(getContext(), filename));
            intent.putExtra("TITLE", title);
            startActivity(intent);
        } else if (businessRequest instanceof PatientAppointmentGuideResponse) {
            final Intent intent = new Intent(getActivity(), WebViewPdfActivity.class);
            // The appointment guide response is handled the same way, but under a fixed name, with
            // a share button and with the saved file name passed to the viewer.
            final String filename = Pdf.getPdfDocumentName("PAG", java.util.Calendar.getInstance().getTime());
            Pdf.saveFile(getActivity(), filename, ((PatientAppointmentGuideResponse) businessRequest).getFileData());
            intent.putExtra("SHOW_SHARE_BUTTON", true);
            intent.putExtra("PDF", Pdf.getPdfFilePath(getContext(), filename));
            intent.putExtra("PDF_FILE_NAME", filename);
            intent.putExtra("TITLE", "Patient Appointment Guide");
            startActivity(intent, false);
        }
    }


    @Override
    public void onClick(final AppointmentListItem appointmentListItem, final int position) {
        // A row without a type has no action, so the click is ignored.
        if (appointmentListItem.getType() == null) {
            return;
        }
        if (appointmentListItem.getType().equals(AppointmentListItem.Type.ACTION_ITEM)) {
            switch (appointmentListItem.getAction()) {
                case MAPS:
                    openMaps();
                    break;
                case PAG:
                    downloadPatientGuide();
                    break;
                case LINKS:
                    // A missing or empty link leaves title unchanged and sends no request.
                    if (appointmentListItem.getLink() != null && !appointmentListItem.getLink().isEmpty()) {
                        title = appointmentListItem.getTitle();
                        downloadEducationGuide(appointmentListItem.getLink());
                    }
                    break;
            }
        } else if (appointmentListItem.getType().equals(AppointmentListItem.Type.BUTTONS)) {
            // The click position is used as an index into this row's buttons, so for a button row
            // it must be the tapped button's index within the row.
            switch (appointmentListItem.getButtons()[(int) position].getButtonType()) {
                case CANCEL_RESCHEDULE:
                    // manage appointment for epic
                    if ("EPIC".equalsIgnoreCase(appointment.getSourceSystem())) {
                        openChangeAppointment();
                    }
                    // show contact information screen for all others that do not manage through app.
                    else {
                        openContacts();
                    }
                    break;
                case CALENDAR:
                    //Look up the address from the coordinates when the location has them
                    if (appointment.getLocation() != null && appointment.getLocation().hasValidGeoCoordinates()) {
                        // addToCalendar is not called here. The address receiver calls it once the
                        // lookup service replies, so the calendar screen opens only after the
                        // address is known.
                        lookupAddress();
                    } else {
                        eventLocation = "";
                        addToCalendar();
                    }
                    break;
            }
        }
    }

    private void openContacts() {
        final Intent appointmentContactsIntent = new Intent(getActivity(), AppointmentContactsActivity.class);
        // The contacts screen gets the location's site code, which assumes the appointment has a
        // location.
        appointmentContactsIntent.putExtra("LOCATION", appointment.getLocation().getSiteCode());
        if (appointment.getChangeCancelNumbers() != null && appointment.getChangeCancelNumbers().size() > 0) {
            // The numbers are copied into an ArrayList because putParcelableArrayListExtra takes
            // that type. An empty list adds no extra at all.
            appointmentContactsIntent.putParcelableArrayListExtra("CHANGE_CANCEL_NUMBERS", new ArrayList<>(appointment.getChangeCancelNumbers()));
        }
        startActivity(appointmentContactsIntent);
    }

    private void openChangeAppointment() {
        final Intent openChangeAppointmentIntent = new Intent(getActivity(), ChangeAppointmentActivity.class);
        // The change screen gets the whole appointment. A change made there is picked up in
        // onResume through the host activity.
        openChangeAppointmentIntent.putExtra("APPOINTMENT", appointment);
        startActivity(openChangeAppointmentIntent);
    }

    private void openMaps() {
            // set up intent and location to map to
            final Intent openMapsIntent = new Intent(getActivity(), MapsActivity.class);
            openMapsIntent.putExtra("IS_APPOINTMENT_LOCATION", true);
            // The coordinates come from the appointment's own double getters. The address, title
            // and snippet come from its location and dates.
            openMapsIntent.putExtra("LATITUDE", (appointment != null) ? appointment.getLatitudeAsDouble() : 0.0);
            openMapsIntent.putExtra("LONGITUDE", (appointment != null) ? appointment.getLongitudeAsDouble() : 0.0);
            openMapsIntent.putExtra("ADDRESS", (appointment.getLocation().getAddress() != null && appointment.getLocation().getAddress().getFormattedAddress() != null) ? appointment.getLocation().getAddress().getFormattedAddress() : "");
            openMapsIntent.putExtra("TITLE", appointment.getLocation().getName());
            openMapsIntent.putExtra("SNIPPET", DateTime.convertDateToString(appointment.getDates().getAppointmentDate(), DateTime.basicLongDateFormatter));

            // go to maps activity
            startActivity(openMapsIntent);
    }



    private void downloadPatientGuide() {
        // request and dataHelper are shared with downloadEducationGuide, so each download replaces
        // the ones from the previous request.
        request = new PatientAppointmentGuideRequest("SamplePatientApp", getAzureSessionId(), getCurrentPatient().getId(), appointment.getSourceSystem(), String.format("%s/Appointments/PAG/File", Urls.getMcAppUrl()));
        dataHelper = new DataHelper<>(getActivity(), PatientAppointmentGuideResponse.class, request, this, getAzureAccessToken(), getDeviceId());
        // The progress dialog is prepared here but not in downloadEducationGuide, so only this
        // download shows it.
        setupModalProgressDialog();
        // The response comes back through onRequestSuccess or onRequestFailure because this
        // fragment is passed as the callback.
        dataHelper.attemptRequest();
    }




    private void lookupAddress() {
        // The fragment must be attached, since the intent and startService both use the activity.
        assert getActivity() != null;
        Intent addressIntent = new Intent(getActivity(), AddressLookupIntentService.class);
        // The receiver is an inner class, so its result writes this fragment's eventLocation and
        // then calls addToCalendar here.
        addressIntent.putExtra("edu.alrizo.alrizo.service.RECEIVER", new AddressResultReciever(null));
        Location location = new Location("");
        // The latitude and longitude strings are parsed as doubles. This runs only after
        // hasValidGeoCoordinates passed in onClick.
        location.setLatitude(Double.parseDouble(appointment.getLocation().getLatitude()));
        location.setLongitude(Double.parseDouble(appointment.getLocation().getLongitude()));
        addressIntent.putExtra("edu.alrizo.alrizo.service.LOCATION_DATA_EXTRA", location);
        getActivity().startService(addressIntent);
    }



    private void addToCalendar() {
        String description = "";
        // The description is the appointment description, the location name, or both on separate
        // lines. Example: "Follow-up" and "Clinic A" give "Follow-up", a line separator, then
        // "Clinic A"; an empty description gives just "Clinic A".
        if (appointment.getDescription() != null && !appointment.getDescription().isEmpty()) {
            description = appointment.getDescription();
        }
        if (appointment.getLocation() != null && appointment.getLocation().getName() != null && !appointment.getLocation().getName().isEmpty()) {
            if (!description.isEmpty()) {
                description += System.getProperty("line.separator") + appointment.getLocation().getName();
            } else {
                description = appointment.getLocation().getName();
            }
        }
        final TimeZone timeZone = TimeZone.getDefault();
        final Calendar beginTime = Calendar.getInstance();
        String str = appointment.getDates().getFormattedTime();
        // A missing time, the text "As Instructed" in any case, or a null start date-time all fall
        // back to the appointment date as the start.
        if (str == null || str.equalsIgnoreCase("As Instructed") || appointment.getDates().getStartDateTime() == null) {
            beginTime.setTime(appointment.getDates().getAppointmentDate());
        } else {
            beginTime.setTime(appointment.getDates().getStartDateTime());
        }
        final long startMillis = beginTime.getTimeInMillis();
        // The end is the start moved forward by one of Calendar field 10. It is computed after
        // startMillis is read, so the start value is not affected.
        beginTime.add(10, 1);
        final long endMillis = beginTime.getTimeInMillis();

        // Only the time text decides all-day. A real time with a null start date-time gives a
        // timed event that starts at the appointment date.
        if (str == null || str.equalsIgnoreCase("As Instructed")) {
            final Intent intent = new Intent(Intent.ACTION_INSERT)
                    .setType("vnd.android.cursor.item/event")
                    .putExtra("beginTime", startMillis)
                    .putExtra("endTime", endMillis)
                    .putExtra("allDay", true)
                    .putExtra("eventTimezone", timeZone.getID())
                    .putExtra("title", appointment.getTitle())
                    .putExtra("description", description)
                    .putExtra("eventLocation", eventLocation)
                    .putExtra("availability", 0)
                    .putExtra("accessLevel", 2);

            startExternalActivity(intent);
        }
        else {
            // This branch builds the same insert as the one above, except that allDay is false.
            final Intent intent = new Intent(Intent.ACTION_INSERT)
                    .setType("vnd.android.cursor.item/event")
                    .putExtra("beginTime", startMillis)
                    .putExtra("endTime", endMillis)
                    .putExtra("allDay", false)
                    .putExtra("eventTimezone", timeZone.getID())
                    .putExtra("title", appointment.getTitle())
                    .putExtra("description", description)
                    .putExtra("eventLocation", eventLocation)
                    .putExtra("availability", 0)
                    .putExtra("accessLevel", 2);

            startExternalActivity(intent);
        }
    }

    private void downloadEducationGuide(String fileLink) {
        // The link is not a constructor argument, so it is set through a cast after the request is
        // built. The progress dialog is not prepared here.
        request = new EducationGuideRequest("SamplePatientApp", getAzureSessionId(), getCurrentPatient().getId(), String.format("%s/Appointments/EducationGuide", Urls.getMcAppUrl()));
        ((EducationGuideRequest) request).setLink(fileLink);
        dataHelper = new DataHelper<>(getActivity(), EducationGuideResponse.class, request, this, getAzureAccessToken(), getDeviceId());
        dataHelper.attemptRequest();
    }


    /**
     * Non-static so the lookup result can update the enclosing fragment's fields and open the
     * calendar from there.
     */
    class AddressResultReciever extends ResultReceiver {
        public AddressResultReciever(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // The service's result replaces eventLocation. The default "" is used when the key is
            // absent. Calendar inserts that skip the lookup reset this field to "".
            eventLocation = resultData.getString("edu.alrizo.alrizo.service.RESULT_DATA_KEY", "");
            //Open the calendar with the resolved address
            addToCalendar();
        }
    }

    @Override
    public String getAnalyticsScreenName() {
        // Fixed name under which this screen is reported to analytics.
        return "appointment detail";
    }

    @Override
    protected void buildNavigationBar() {
        List<NavigationBarItem> navigationBarItems = new ArrayList<>();
        // The navigation bar gets one item, id 1, labelled "Patient".
        navigationBarItems.add(new NavigationBarItem(1, "Patient"));
        setNavigationBarItems(navigationBarItems);
    }
}
