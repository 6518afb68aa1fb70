/*
 * Shows the patient's appointments in one sectioned list: wait-list offers, appointments within
 * the next seven days, later appointments and paged past visits, each section gated by security
 * points and server feature flags read in onCreate. Upcoming data arrives from
 * AppointmentsRepository.loadFutureAppointments into appointments, which partitionAppointments
 * splits at a seven-day cutoff, while past visits arrive page by page into pastAppointments. After
 * a data change, refreshAllAdapters creates or drops the per-section adapters and rebuilds the
 * merged SectionedListAdapter, and handleItemClick maps taps back to a section by subtracting
 * header rows. Results from detail, scheduling and cancel screens patch the in-memory lists or
 * trigger a refetch.
 */
package epic.mychart.android.library.appointments;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.adapters.SectionedListAdapter;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.custominterfaces.LoadCompleteListener;
import epic.mychart.android.library.customobjects.PagedResult;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.customviews.BottomButton;
import epic.mychart.android.library.customviews.GrowableListView;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.geofence.AppointmentGeofence;
import epic.mychart.android.library.custominterfaces.IncrementalLoader;
import epic.mychart.android.library.scheduling.ScheduleStartActivity;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.SpringboardItem;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LoadMoreScrollListener;
import epic.mychart.android.library.utilities.ResponseCallback;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.utilities.ThemeColors;
import epic.mychart.android.library.utilities.ThemeDrawables;
import epic.mychart.android.library.utilities.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppointmentsActivity extends TitledMyChartActivity
	implements AppointmentsRefreshListener,
	PvgLoadingDialog.PvgLoadingListener,
	IncrementalLoader, LoadCompleteListener {

	/**
	 * Security point names that createIntentForFlag passes to AppConfig.hasSecurityPoints along
	 * with the caller's flag; a false result there makes that method return null instead of an
	 * intent.
	 */
	private static final Set<String> SUPPORTED_ACTIONS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("AUTOWAITLIST",
		"APPTREVIEW",
		"RECENTAPPTS",
		"RECENTVISITS")));

	/**
	 * Bundle keys for saveState and restoreState; each key is written and read only when its
	 * feature flag is on, so both methods must keep the same flag checks.
	 */
	private static final String STATE_APPOINTMENTS_LOAD_MORE = "lm";
	private static final String STATE_LOAD_MORE_REQUESTED = "fe";

	/**
	 * Extra holding an appointment CSN; onCreate opens that appointment's details straight away
	 * when it is present.
	 */
	private static final String EXTRAS_CSN = "epic.mychart.android.library.AppointmentsActivity.EXTRAS_CSN";

	/**
	 * stateRestored is set by restoreState and dataLoaded by handleRetainedObject; hasLoadedData
	 * needs both to be true.
	 */
	private boolean stateRestored;
	private boolean dataLoaded;

	/**
	 * offersLoaded is set when the upcoming fetch returns, even if only appointment review is on,
	 * and appointmentsLoaded when a past page arrives; listRendered and waitListRendered record
	 * that each part reached the screen and feed isLoadComplete and loadIfNeeded.
	 */
	private boolean offersLoaded;
	private boolean appointmentsLoaded;
	private boolean listRendered;
	private boolean waitListRendered;
	/**
	 * Set once the LoadMore placeholder in the later section is tapped; from then on
	 * buildDisplayList shows every later appointment, and the value survives recreation through
	 * saveState.
	 */
	private boolean loadMoreRequested;
	private boolean hasPvgAppointments;

	/**
	 * The Enabled fields come from security points and the Allowed fields from server feature
	 * sets; the offers section needs both the wait-list switches, and the visit guide header needs
	 * pvgEnabled and visitGuideAllowed.
	 */
	private boolean autoWaitListEnabled;
	private boolean apptReviewEnabled;
	private boolean recentApptsEnabled;
	private boolean pvgEnabled;
	private boolean autoWaitListAllowed;
	private boolean visitGuideAllowed;

	private List<OrganizationInfo> organizations;
	/**
	 * Organizations for the past section after filterTrackedOrganizations; organizations above
	 * belongs to the offer and upcoming sections.
	 */
	private List<OrganizationInfo> pastOrganizations;

	private OffersAdapter offersAdapter;
	private AppointmentListAdapter nextSevenDaysAdapter;
	private AppointmentListAdapter futureAdapter;
	private AppointmentListAdapter pastAdapter;
	/**
	 * Replaced by a new instance on each rebuildMergedAdapter, so code must read the field at use
	 * time rather than keep a reference.
	 */
	private SectionedListAdapter adapter;

	private View pvgHeaderView;
	private GrowableListView listView;
	private View contentView;

	/**
	 * Offers on screen, at most one per wait-list entry, as chosen by matchOffersToAppointments.
	 */
	private final ArrayList<Offer> offers = new ArrayList<>();
	/**
	 * Rows drawn by the later section's adapter: a prefix of laterAppointments, possibly followed
	 * by a Loading, LoadMore or Empty placeholder.
	 */
	private final ArrayList<Appointment> displayedAppointments = new ArrayList<>(5);
	/**
	 * All upcoming appointments in ascending date order; the two partition lists below are rebuilt
	 * from it by partitionAppointments.
	 */
	private final ArrayList<Appointment> appointments = new ArrayList<>();
	private final List<Appointment> nextSevenDaysAppointments = new ArrayList<>();
	private final List<Appointment> laterAppointments = new ArrayList<>();
	/**
	 * Past visits as paged in; the last entry may be a DummyAppointment or a null row.
	 */
	private final ArrayList<Appointment> pastAppointments = new ArrayList<>(25);
	private final ArrayList<WaitListEntry> waitListEntries = new ArrayList<>(1);

	/**
	 * Per-organization progress on the H2G past-visit path, replaced as a whole by each page;
	 * hasUnloadedTrackers treats null as unfinished.
	 */
	private ArrayList<IncrementalLoadingTracker> loadingTrackers = new ArrayList<>();

	/**
	 * Paging token for the non-H2G path. It starts non-empty so updateLoadMoreState keeps paging
	 * on until the first page supplies the server's token; restoreState may set it to null, which
	 * also counts as empty.
	 */
	private String loadMoreToken = "-1";

	/**
	 * Guards against overlapping past-appointment loads. loadData sets it, and it is cleared
	 * when a page arrives or the load fails.
	 */
	private final AtomicBoolean loadInProgress = new AtomicBoolean(false);

	private View loadingView = null;

	/**
	 * Read once when the activity object is constructed; isSchedulingEnabled and openScheduling
	 * both branch on it, and any mode other than NATIVE or WEB leaves the schedule button hidden.
	 */
	private final SchedulingMode schedulingMode = AppointmentsRepository.getSchedulingMode();

	@Override
	protected void onCreate(Bundle state) {
		// Feature flags are read right after the superclass call. With a CSN and the APPTDETAILS
		// point, details open at once with request code 1, so their result is handled by
		// onActivityResultReceived exactly as for a tap from the list.
		super.onCreate(state);

		loadFeatureFlags();
		String csn = getIntent().getStringExtra(EXTRAS_CSN);

		if (!StringUtils.isNullOrEmpty(csn)) {
			if (AppConfig.hasSecurityPoint("APPTDETAILS")) {
				Intent intent = FutureAppointmentActivity.createIntentForCsnFlags(this, csn, false, true);
				startActivityForResult(intent, 1);
			}
		}
	}

	private void loadFeatureFlags() {
		autoWaitListEnabled = AppConfig.hasSecurityPoint("AUTOWAITLIST");
		apptReviewEnabled = AppConfig.hasSecurityPoint("APPTREVIEW");
		recentApptsEnabled = AppConfig.hasSecurityPoint("RECENTAPPTS") || AppConfig.hasSecurityPoint("RECENTVISITS");
		pvgEnabled = AppConfig.hasSecurityPoint("PATIENTVISITGUIDE");

		autoWaitListAllowed = AppConfig.has2014Feature(AuthenticateResponse.Available2014Features.AutoWaitList);
		visitGuideAllowed = AppConfig.has2017Feature(AuthenticateResponse.Available2017Features.VISIT_GUIDE);
	}

	@Override
	public void refreshContent() {
		// When upcoming data is in use, startLoading(true) refetches it and loadAfterFetch then
		// pages past visits; with past visits alone, loadData runs directly and refreshAllAdapters
		// builds the merged adapter that the page callback writes to.
		if (apptReviewEnabled || autoWaitListEnabled) {
			startLoading(true);
		}
		else if (recentApptsEnabled) {
			loadData();
			refreshAllAdapters();
		}
	}

	@Override
	public void onVisitGuideResponse(GetVisitGuideResponse response) {
		startActivity(PatientVisitGuidePdfActivity.createIntent(this, response));
	}

	/**
	 * Only ever disables load-more; nothing in this method turns it back on.
	 */
	protected void updateLoadMoreState() {

		// There are two paging schemes. With H2G, paging stops once every tracker is complete.
		// Without it, paging stops once the token is empty. A null token counts as empty on the
		// non-H2G path.
		if (AppConfig.has2017Feature(AuthenticateResponse.Available2017Features.H2G_ENABLED)) {
			if (!hasUnloadedTrackers()) {
				listView.disableLoadMore();
			}
		} else {
			if (StringUtils.isNullOrEmpty(loadMoreToken)) {
				listView.disableLoadMore();
			}
		}


	}

	/**
	 * Null counts as unfinished, so paging stays on before the first H2G page; an empty list
	 * counts as finished.
	 */
	private boolean hasUnloadedTrackers() {
		if (loadingTrackers == null) {
			return true;
		}

		for (IncrementalLoadingTracker tracker : loadingTrackers) {
			if (!tracker.isComplete()) {
				return true;
			}
		}

		return false;
	}

	@Override
	protected void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
		// Results are ignored until some data has loaded, since every handler below patches the
		// loaded lists or notifies the merged adapter.
		if (!hasData()) {
			return;
		}

		switch (requestCode) {
			case 1: // FutureAppointmentActivity
				// resultCode is a flag set: fromFlags splits it into each result type that
				// applied, and each is handled in turn, so one returned result can both update and
				// confirm an appointment.
				if (resultCode >= 1) {
					for (FutureAppointmentActivity.ResultType resultType : FutureAppointmentActivity.ResultType.fromFlags(resultCode)) {
						Parcelable resultData = FutureAppointmentActivity.getResultData(resultType, data);

						switch (resultType) {
							case ConfirmAppt:
								confirmAppointment((Appointment) resultData);
								break;
							case CheckInOnlineUpdate:
								// fall through
							case Copay:
								updateAppointment((Appointment) resultData);
								break;
							case OfferUpdate:
								OfferUpdate offerUpdate = (OfferUpdate) resultData;
								Offer offer = offerUpdate.offer;
								// The offer leaves both the on-screen offers and the first
								// wait-list entry whose id matches, so a later markOffersViewed or
								// rebuild does not pick it up from that entry.
								int idx = offers.indexOf(offer);

								if (idx > -1) {
									offers.remove(idx);
								}

								for (WaitListEntry entry : waitListEntries) {
									if (entry.getId().equals(offer.getWaitListEntryId())) {
										entry.getOffers().remove(offer);
										break;
									}
								}

								// Only an accepted offer with a response and a status message
								// moves an appointment: applyOfferAppointment removes the
								// appointment whose contact id equals the status message, then
								// inserts the response's appointment by date.
								if (offerUpdate.response != null && !StringUtils.isNullOrEmpty(offerUpdate.statusMessage)) {
									if (offerUpdate.offer.getStatus() == Offer.OfferStatus.Accepted) {
										Appointment appt = offerUpdate.response.getAppointment();
										applyOfferAppointment(offerUpdate.statusMessage, appt);
									}
								}

								refreshAllAdapters();
								adapter.notifyDataSetChanged();

								AlertManager.getInstance().refreshPatient(this, AppConfig.getSelectedPatient());
								break;
							case CancelAppt:
								Bundle bundle = (Bundle) resultData;
								ArrayList<String> canceledAppointments = bundle.getStringArrayList("extras_canceled_appts");
								// Only remove canceled appointments on a direct cancel.
								if (bundle.getBoolean("isDirCancel")) {
									removeCanceledAppointments(canceledAppointments);
								}

								AlertManager.getInstance().refreshPatient(this, AppConfig.getSelectedPatient());
								break;
							// Rescheduling refetches upcoming data with showOnLoad false, so past
							// visits are not reloaded and offers are not marked here.
							case Reschedule:
								if (apptReviewEnabled) {
									showLoading();
									startLoading(false);
								}
								break;
						}
					}
				}

				break;
			case 2: // WebScheduling
				// Only web scheduling is started for a result; the native path in openScheduling
				// uses startActivity and does not reach this case.
				if (resultCode == Activity.RESULT_OK) {
					if (apptReviewEnabled || autoWaitListEnabled) {
						showLoading();
						startLoading(false);
					}
				}
				break;
			case 3:
				// A RESULT_OK here refetches upcoming appointments, and only when appointment
				// review is on.
				if (resultCode == Activity.RESULT_OK) {
					if (apptReviewEnabled) {
						showLoading();
						startLoading(false);
					}
				}
				break;
			case 4:
				// Only result code 101 is acted on; a direct cancel removes the listed
				// appointments and then updates geofences, and any other outcome leaves the list
				// as it is.
				if (resultCode == 101) {
					boolean isDirCancel = data.getBooleanExtra("isDirCancel", false);
					ArrayList<String> canceledAppointments = data.getStringArrayListExtra("extras_canceled_appts");
					if (isDirCancel) {
						removeCanceledAppointments(canceledAppointments);
						AppointmentGeofence.updateGeofences(false);
					}
				}
				break;
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.wp_apt_appointments;
	}

	/**
	 * Requests the next page of past visits using the current trackers and token; the listener
	 * appends to pastAppointments and stores the trackers or token for the following page. The
	 * merged adapter must already exist, because the callback sets its past-section organizations.
	 */
	public void loadAppointments(boolean clearList) {
		AppointmentsRepository.loadPastAppointments(clearList, loadingTrackers, loadMoreToken, new AppointmentsRepository.AppointmentsPageListener() {
			@Override
			public void onPageLoaded(PagedResult<Appointment> appointmentPage, PagedResult<IncrementalLoadingTracker> trackerPage, List<OrganizationInfo> orgInfos) {
				// An empty page appends an Empty placeholder; a non-empty page first drops one
				// trailing placeholder or null so items stay contiguous. Example: [A, B, null]
				// plus page [C] becomes [A, B, C].
				if (appointmentPage.getItems().size() == 0) {
					pastAppointments.add(new DummyAppointment(DummyAppointment.PlaceholderState.Empty));
				} else {
					removeTrailingPlaceholder();
					pastAppointments.addAll(appointmentPage.getItems());
				}

				// On the H2G path paging state is the tracker list; otherwise it is the
				// LoadMoreDAT attachment, and a missing attachment leaves null, which ends paging
				// in updateLoadMoreState.
				if (AppConfig.has2017Feature(AuthenticateResponse.Available2017Features.H2G_ENABLED)) {
					loadingTrackers = trackerPage.getItems();
				} else {
					loadMoreToken = (String) appointmentPage.getAttachments().get("LoadMoreDAT");
				}

				// Once the token is empty and scheduling is available, a null row is appended
				// after the last visit; handleItemClick does not open it, and the next page's
				// removeTrailingPlaceholder takes it off.
				if (StringUtils.isNullOrEmpty(loadMoreToken) && isSchedulingEnabled()) {
					pastAppointments.add(null);
				}

				pastOrganizations = filterTrackedOrganizations(orgInfos);

				adapter.setSectionOrganizations(getString(R.string.wp_appointments_past), pastOrganizations);

				onAppointmentsLoaded();
				// The flag is cleared only after the page is rendered, so loadData cannot start a
				// second request before this page is on screen.
				loadInProgress.set(false);
				appointmentsLoaded = true;
				markOffersViewed();
			}

			@Override
			public void onError(ServiceError error) {
				// Clearing the flag on failure lets a later loadData retry; without it every
				// further compareAndSet would fail.
				loadInProgress.set(false);
				AppointmentsActivity.this.handleError(error, true);
			}
		});
	}

	/**
	 * Removes at most one entry, the last, and only when it is null or a DummyAppointment.
	 */
	private void removeTrailingPlaceholder() {
		if (pastAppointments.isEmpty()) {
			return;
		}

		Appointment appt = pastAppointments.get(pastAppointments.size() - 1);

		if (appt == null || appt instanceof DummyAppointment) {
			pastAppointments.remove(pastAppointments.size() - 1);
		}
	}

	private void openScheduling() {
		// Native scheduling starts without waiting for a result, while web scheduling uses request
		// code 2 so that a RESULT_OK refetches upcoming data.
		if (schedulingMode == SchedulingMode.NATIVE) {
			Intent intent = ScheduleStartActivity.createIntent(this, ScheduleStartActivity.Source.APPOINTMENTS_ACTIVITY);
			startActivity(intent);
		} else if (schedulingMode == SchedulingMode.WEB) {
			Intent intent = new Intent(this, WebSchedulingActivity.class);
			startActivityForResult(intent, 2);
		}
	}

	public void scheduleAppt(View view) {
		openScheduling();
	}

	@Override
	public void fetchNextPage() {
		loadAppointments(false);
	}

	@Override
	public void onLoadMoreFinished() {
	}

	@Override
	public AtomicBoolean getLoadingFlag() {
		return loadInProgress;
	}

	@Override
	protected void saveState(Bundle state) {
		// Only scalars go into the bundle; the lists themselves travel through getRetainedState.
		if (recentApptsEnabled) {
			state.putString(STATE_APPOINTMENTS_LOAD_MORE, loadMoreToken);
		}
		if (apptReviewEnabled) {
			state.putBoolean(STATE_LOAD_MORE_REQUESTED, loadMoreRequested);
		}
	}

	@Override
	protected void restoreState(Bundle state) {
		if (recentApptsEnabled) {
			loadMoreToken = state.getString(STATE_APPOINTMENTS_LOAD_MORE);
		}
		if (apptReviewEnabled) {
			loadMoreRequested = state.getBoolean(STATE_LOAD_MORE_REQUESTED);
		}
		stateRestored = true;
	}

	@Override
	public Object getRetainedState() {
		// The state holds the live lists, not copies. offersLoaded goes into
		// state.appointmentsLoaded and this.appointmentsLoaded into pastLoaded;
		// handleRetainedObject reads them back in the same pairing, so both methods must change
		// together. Any exception yields null, which is handled as nothing retained.
		try {
			AppointmentsState retainState = new AppointmentsState();
			retainState.offers = offers;
			retainState.appointments = appointments;
			retainState.pastAppointments = pastAppointments;
			retainState.appointmentsLoaded = offersLoaded;
			retainState.pastLoaded = AppointmentsActivity.this.appointmentsLoaded;
			return retainState;
		} catch (Exception ignored) {
			return null;
		}
	}

	@Override
	public boolean handleRetainedObject(Object obj) {
		// Upcoming data is re-partitioned because the partition lists are not retained. With a
		// null obj this returns whatever dataLoaded already held.
		if (obj != null) {
			AppointmentsState state = (AppointmentsState) obj;

			if (state.appointmentsLoaded) {
				appointments.clear();
				appointments.addAll(state.appointments);
				partitionAppointments();

				offers.clear();
				offers.addAll(state.offers);
				offersLoaded = true;
			}

			if (state.pastLoaded) {
				pastAppointments.clear();
				pastAppointments.addAll(state.pastAppointments);
				appointmentsLoaded = true;
			}
			dataLoaded = true;
		}
		return dataLoaded;
	}

	@Override
	protected void initViews() {
		// Only looks up views and wires taps; the adapters are built later by refreshAllAdapters.
		setTitle(SpringboardItem.APPOINTMENTS_LIST.getTitle(this));

		findViewById(R.id.wp_appointment_root).setBackgroundColor(ThemeColors.getDividerColor());

		listView = (GrowableListView) findViewById(R.id.Appointments_List);
		listView.setDivider(new ColorDrawable(ThemeColors.getDividerColor()));
		listView.setDividerHeight(1);
		loadingView = findViewById(R.id.Appointments_Loading);

		contentView = findViewById(R.id.Appointments_Container);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				handleItemClick(adapterView, view, i, l);
			}
		});

		if (isSchedulingEnabled()) {
			BottomButton button = (BottomButton) findViewById(R.id.wp_appointment_schedule);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openScheduling();
				}
			});
			// Links the bottom button to the list's scrolling with a 50 dp value converted to
			// pixels for this device.
			button.setGrowableListViewScrollListener(listView, (int) ThemeDrawables.dpToPixels(this, 50.0F));
		}
	}

	@Override
	protected void loadIfNeeded() {
		// With appointment review this branch runs only until the upcoming part is rendered, but
		// with the wait list enabled and allowed it runs on every call; already-loaded data is
		// re-rendered instead of refetched.
		if ((apptReviewEnabled && !waitListRendered) || (autoWaitListEnabled && autoWaitListAllowed)) {
			if (offersLoaded) {
				refreshAfterLoad();
			} else {
				startLoading(true);
			}
		}

		// refreshAllAdapters runs before loadData so the merged adapter exists when the first page
		// callback uses it.
		if (recentApptsEnabled && !listRendered) {
			refreshAllAdapters();
			if (appointmentsLoaded) {
				onAppointmentsLoaded();
			} else {
				loadData();
			}
		}
	}

	@Override
	protected boolean isLoadComplete() {
		// True once every enabled part has rendered: the upcoming part counts as done when review
		// and wait list are both off, and the past part when recent visits are off.
		return ((!apptReviewEnabled && !autoWaitListEnabled) || waitListRendered) && (!recentApptsEnabled || listRendered);
	}

	@Override
	protected boolean hasData() {
		// Restored-and-retained state or either fetch counts as data; onActivityResultReceived
		// uses this as its gate.
		return hasLoadedData() || offersLoaded || appointmentsLoaded;
	}

	/**
	 * Used both after a fresh page and for retained past data in loadIfNeeded, so it only redraws
	 * and never changes a list.
	 */
	private void onAppointmentsLoaded() {
		showContent();
		adapter.notifyDataSetChanged();
		updateLoadMoreState();
		listRendered = true;
	}

	private boolean hasLoadedData() {
		return stateRestored && dataLoaded;
	}

	/**
	 * Fetches upcoming appointments and wait-list entries together; each list is replaced only
	 * when its feature is on. showOnLoad decides whether past visits or offer marking follow, so
	 * refetches after a returned result skip them.
	 */
	private void fetchOrganizationData(final boolean showOnLoad) {
		AppointmentsRepository.loadFutureAppointments(autoWaitListAllowed, new AppointmentsRepository.AppointmentsLoadListener() {
			@Override
			public void onError(ServiceError error) {
				AppointmentsActivity.this.handleError(error, true);
			}

			@Override
			public void onLoaded(AppointmentsPayload payload, List<OrganizationInfo> organizationInfos) {
				if (apptReviewEnabled) {
					appointments.clear();
					appointments.addAll(payload.getAppointments());
					partitionAppointments();
				}

				if (autoWaitListEnabled) {
					waitListEntries.clear();
					waitListEntries.addAll(payload.getWaitListEntries());
					// Runs after appointments is replaced, so wait-list entries attach to the
					// freshly loaded Appointment objects.
					matchOffersToAppointments(waitListEntries);
				}

				organizations = organizationInfos;
				offersLoaded = true;

				updateHasPvgAppointments();
				refreshAfterLoad();
				if (showOnLoad) {
					loadAfterFetch();
				}
				contentView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * True when any non-canceled appointment has a visit guide; it drives both the PVG header row
	 * and the index shift in handleItemClick.
	 */
	private void updateHasPvgAppointments() {
		hasPvgAppointments = false;

		for (Appointment appt : appointments) {
			if (appt.hasPvg() && !appt.isCanceled()) {
				hasPvgAppointments = true;
				break;
			}
		}
	}

	/**
	 * Each entry's offers are sorted first, and only the first actionable one in that order is
	 * kept, so at most one per entry reaches offers. Every entry is attached to its appointment
	 * whether or not an offer was kept. Example: if the sorted offers are [Accepted with no linked
	 * appointment, Expired], the Expired one is kept.
	 */
	private void matchOffersToAppointments(List<WaitListEntry> entries) {
		offers.clear();

		for (WaitListEntry entry : entries) {
			Collections.sort(entry.getOffers());

			for (Offer offer : entry.getOffers()) {
				if (isOfferActionable(offer)) {
					offers.add(offer);
					break;
				}
			}

			attachWaitListEntry(entry);
		}

		Collections.sort(offers);
	}

	/**
	 * Prefers the linked appointment's contact id and falls back to the original appointment's;
	 * only upcoming appointments are searched, and no match leaves the entry unattached.
	 */
	private void attachWaitListEntry(WaitListEntry entry) {
		String csn = "";

		if (entry.getLinkedAppointment() != null) {
			csn = entry.getLinkedAppointment().getContactId();
		}

		if (StringUtils.isNullOrEmpty(csn) && entry.getOriginalAppointment() != null) {
			csn = entry.getOriginalAppointment().getContactId();
		}

		if (!StringUtils.isNullOrEmpty(csn)) {
			Appointment appt = findAppointmentByCsn(csn);
			if (appt != null) {
				appt.setWaitListEntry(entry);
			}
		}
	}

	private Appointment findAppointmentByCsn(String csn) {
		for (Appointment appt : appointments) {
			if (csn.equals(appt.getContactId())) {
				return appt;
			}
		}

		return null;
	}

	/**
	 * The five named statuses return true; Accepted counts only when its entry has a linked
	 * appointment, and any status not named here returns false.
	 */
	private boolean isOfferActionable(Offer offer) {
		Offer.OfferStatus status = offer.getStatus();
		switch (status) {
			case Active:
			case Declined:
			case Deleted:
			case Expired:
			case Unavailable:
				return true;
			case Accepted:
				WaitListEntry entry = offer.getWaitListEntry();
				return entry != null && entry.getLinkedAppointment() != null;
			default:
				return false;
		}
	}

	/**
	 * Sets waitListRendered, which isLoadComplete and loadIfNeeded read; it serves both the first
	 * fetch and re-rendering of already-loaded data.
	 */
	private void refreshAfterLoad() {
		showContent();
		refreshAllAdapters();
		buildDisplayList();
		adapter.notifyDataSetChanged();
		waitListRendered = true;
	}

	/**
	 * Rebuilds the later section's rows from laterAppointments; with appointment review off the
	 * list is left empty. The threshold is 4 but 3 rows are kept: 5 later appointments show 3 plus
	 * a LoadMore placeholder, while exactly 4 show all 4.
	 */
	public void buildDisplayList() {
		displayedAppointments.clear();

		if (apptReviewEnabled) {

			// If the load more button has been clicked,
			// display all upcoming appointments
			if (loadMoreRequested) {
				displayedAppointments.addAll(laterAppointments);
			}
			// Otherwise, constrain the number of displayed appts to 3
			// and add the load more button
			else {
				if (laterAppointments.size() > 4) {

					displayedAppointments.addAll(laterAppointments.subList(0, 3));
					displayedAppointments.add(new DummyAppointment(DummyAppointment.PlaceholderState.LoadMore));

				} else if (laterAppointments.size() > 0) {

					displayedAppointments.addAll(laterAppointments);

				} else {

					// An Empty placeholder gives the section a row when nothing is scheduled
					// beyond seven days.
					displayedAppointments.add(new DummyAppointment(DummyAppointment.PlaceholderState.Empty));

				}
			}
		}
	}

	private void showContent() {
		contentView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * Content hides at once, but showing the spinner is posted to the view's message queue, so it
	 * takes effect on a later UI pass.
	 */
	private void showLoading() {
		contentView.setVisibility(View.GONE);

		loadingView.post(new Runnable() {
			@Override
			public void run() {
				AppointmentsActivity.this.loadingView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Past visits load after upcoming data when enabled; only without them are offers marked
	 * viewed here, because the past-page callback also calls markOffersViewed.
	 */
	private void loadAfterFetch() {
		if (recentApptsEnabled) {
			loadData();
		} else if (autoWaitListEnabled && autoWaitListAllowed) {
			markOffersViewed();
		}
	}

	@Override
	public void loadData() {
		// compareAndSet makes a repeated call while a page is pending do nothing.
		if (loadInProgress.compareAndSet(false, true)) {
			loadAppointments(false);
		}
	}

	private void openAfterVisitSummary(int index, View view) {
		Appointment appt = pastAppointments.get(index);
		// Opens the summary when the VISITSUMMARY point is granted or the visit's organization is
		// external; otherwise the tap does nothing.
		if (AppConfig.hasSecurityPoint("VISITSUMMARY") ||
			(appt.getOrganizationInfo() != null && appt.getOrganizationInfo().isExternal())) {
			startActivity(AppointmentAfterVisitSummaryActivity.createIntent(this, appt));
		}
	}

	/**
	 * Maps a raw list position to a section row by subtracting, in display order, the PVG header
	 * and then each present section's header row and item count. Example: PVG header shown, no
	 * offers, two upcoming: position 2 becomes 1, then 0 after the upcoming header, and opens the
	 * first upcoming appointment.
	 */
	private void handleItemClick(AdapterView<?> adapterView, View view, int index, long id) {
		int offersCount = getOffersCount();
		int upcomingCount = getUpcomingCount();
		int laterCount = getLaterCount();
		int pastCount = getPastCount();

		if (hasPvgAppointments && visitGuideAllowed && pvgEnabled) {
			if (index == 0) {
				showPvgLoadingDialog();
				return;
			}

			index--;
		}

		// Offers
		if (autoWaitListAllowed && autoWaitListEnabled) {
			if (offersAdapter != null) {
				index--;
				index -= offersCount;
			}
		}

		// Upcoming
		if (apptReviewEnabled) {
			// A section counts only when its adapter exists, matching rebuildMergedAdapter, which
			// adds a section only for a non-null adapter.
			if (upcomingCount > 0) {
				index--;

				if (index >= 0 && index < upcomingCount) {
					openAppointmentAt(index, true);
					return;
				}

				index -= upcomingCount;
			}

			// Later
			if (laterCount > 0) {
				index--;

				if (index >= 0 && index < laterCount) {
					openAppointmentAt(index, false);
					return;
				}

				index -= laterCount;
			}
		}

		// Past
		if (recentApptsEnabled) {
			// The past adapter exists whenever recent visits are on, so its header row is
			// subtracted unconditionally; null and placeholder rows are not opened.
			index--;

			if (index >= 0 && index < pastCount) {
				if (pastAppointments.get(index) != null && !(pastAppointments.get(index) instanceof DummyAppointment)) {
					openAfterVisitSummary(index, view);
				}
			}
		}
	}

	private void showPvgLoadingDialog() {
		PvgLoadingDialog dialog = PvgLoadingDialog.newInstance();
		FragmentManager fm = getFragmentManager();
		// The dialog fragment is retained across recreation so it survives while the visit guide
		// is loading.
		dialog.setRetainInstance(true);
		dialog.show(fm, "appointments.pvgloading");
	}

	/**
	 * Each count is 0 when its feature is off or its adapter is absent, so handleItemClick never
	 * reads a missing adapter.
	 */
	private int getPastCount() {
		return recentApptsEnabled && pastAdapter != null ? pastAdapter.getCount() : 0;
	}

	private int getLaterCount() {
		return apptReviewEnabled && futureAdapter != null ? futureAdapter.getCount() : 0;
	}

	private int getUpcomingCount() {
		return apptReviewEnabled && nextSevenDaysAdapter != null ? nextSevenDaysAdapter.getCount() : 0;
	}

	private int getOffersCount() {
		return autoWaitListAllowed && autoWaitListEnabled && offersAdapter != null ? offersAdapter.getCount() : 0;
	}

	private void startLoading(boolean showOnLoad) {
		if (apptReviewEnabled || autoWaitListEnabled) {
			// The Loading placeholder sits in the later section's rows until buildDisplayList
			// clears them after the fetch.
			displayedAppointments.add(new DummyAppointment(DummyAppointment.PlaceholderState.Loading));
			fetchOrganizationData(showOnLoad);
		}
	}

	/**
	 * For later rows the index is checked against displayedAppointments but resolved against
	 * laterAppointments; this works because the display list is a prefix of laterAppointments with
	 * any placeholder at its end. A LoadMore tap expands the list instead of opening details.
	 */
	private void openAppointmentAt(int index, boolean isUpcoming) {
		if (isUpcoming) {
			openAppointmentDetails(nextSevenDaysAppointments.get(index));
		} else {
			if (displayedAppointments.get(index) instanceof DummyAppointment) {
				DummyAppointment dummy = (DummyAppointment) displayedAppointments.get(index);

				if (dummy.getState() == DummyAppointment.PlaceholderState.LoadMore) {
					loadMoreRequested = true;
					buildDisplayList();
					adapter.notifyDataSetChanged();
				}
			} else {
				openAppointmentDetails(laterAppointments.get(index));
			}
		}
	}

	private void openAppointmentDetails(Appointment appt) {
		OrganizationInfo organizationInfo = appt.getOrganizationInfo();
		// Details open with request code 1 when APPTDETAILS is granted or the organization is
		// external; otherwise the tap does nothing.
		if (AppConfig.hasSecurityPoint("APPTDETAILS") || (organizationInfo != null && organizationInfo.isExternal())) {
			Intent intent = FutureAppointmentActivity.createIntent(this, appt);
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Matches by getCsn rather than the contact id used elsewhere, and canceledAppointments must
	 * not be null. Partitioning reruns after each removal so the seven-day lists stay in step,
	 * then the PVG flag and adapters are refreshed.
	 */
	private void removeCanceledAppointments(ArrayList<String> canceledAppointments) {
		for (String csn : canceledAppointments) {
			int idx = indexOfCsn(appointments, csn);
			if (idx > -1) {
				appointments.remove(idx);
				partitionAppointments();
			}

			idx = indexOfCsn(displayedAppointments, csn);
			if (idx > -1) {
				displayedAppointments.remove(idx);
			}
		}

		updateHasPvgAppointments();
		refreshAllAdapters();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns the first index whose CSN equals csn, or -1; csn must not be null, since equals is
	 * called on it.
	 */
	public int indexOfCsn(List<Appointment> list, String csn) {
		for (int i = 0; i < list.size(); i++) {
			if (csn.equals(list.get(i).getCsn())) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Finds the old entry with indexOf, which uses Appointment.equals, and swaps in the returned
	 * object in both lists; the partition lists are not rebuilt here.
	 */
	private void replaceAppointment(Appointment appt) {
		int idx = appointments.indexOf(appt);
		if (idx > -1) {
			appointments.set(idx, appt);
		}

		idx = displayedAppointments.indexOf(appt);
		if (idx > -1) {
			displayedAppointments.set(idx, appt);
		}

		adapter.notifyDataSetChanged();
	}

	private void updateAppointment(Appointment appt) {
		replaceAppointment(appt);
	}

	private void confirmAppointment(Appointment appt) {
		replaceAppointment(appt);
	}

	private void applyOfferAppointment(String oldCsn, Appointment appt) {
		removeAppointmentByCsn(appt, oldCsn);
		buildDisplayList();
	}

	/**
	 * Removes only the first appointment with that contact id, then inserts appt by date even when
	 * nothing was removed.
	 */
	private void removeAppointmentByCsn(Appointment appt, String csn) {
		for (int i = 0; i < appointments.size(); i++) {
			if (csn.equals(appointments.get(i).getContactId())) {
				appointments.remove(i);
				partitionAppointments();
				break;
			}
		}

		insertSorted(appt);
	}

	/**
	 * Keeps appointments in ascending date order, which partitionAppointments relies on.
	 * binarySearch returns -(insertion point) - 1 when no equal date exists, so -3 becomes index
	 * 2; with an equal date it returns one matching index and appt goes in front of that entry.
	 */
	private int insertSorted(Appointment appt) {
		int idx = Collections.binarySearch(appointments, appt, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareDates((Appointment) lhs, (Appointment) rhs);
			}

			public int compareDates(Appointment lhs, Appointment rhs) {
				if (lhs.getDate().before(rhs.getDate())) {
					return -1;
				} else if (lhs.getDate().after(rhs.getDate())) {
					return 1;
				} else {
					return 0;
				}
			}
		});

		if (idx < 0) {
			idx = -idx - 1;
		}

		appointments.add(idx, appt);
		partitionAppointments();

		return idx;
	}

	@Override
	public void onAcceptOffer(final int position, final Offer offer) {
		// The start callback sets the offer's read flag and redraws, and every outcome sets it
		// back to false. Success goes to showOfferAccepted, Pending only alerts, and every outcome
		// refreshes the patient's alerts.
		ResponseCallback<String> executionCallback = new ResponseCallback<String>() {
			@Override
			public void onResponse(String response) {
				RespondToOfferResponse parsedResponse = XmlUtils.parseElement(response, "RespondToOfferResponse", RespondToOfferResponse.class);

				switch (parsedResponse.getStatus()) {
					case Success:
						showOfferAccepted(offer, parsedResponse);
						break;
					case Pending:
						AppointmentsActivity.this.showAlert(R.string.wp_futureappointment_alert_respondpending_accept,
							R.string.wp_futureappointment_alert_respondpending_accept_title, false, new Object[0]);
						break;
					default:
						handleFailure(position, offer, parsedResponse);
						break;
				}

				AlertManager.getInstance().refreshPatient(AppointmentsActivity.this, AppConfig.getSelectedPatient());
				offer.setRead(false);
				refreshAllAdapters();
				adapter.notifyDataSetChanged();
			}

			private void handleFailure(int position, final Offer offer, RespondToOfferResponse response) {
				// Branches on the ordinal of the returned offer status rather than on named
				// constants, so reordering Offer.OfferStatus changes which branch runs. Ordinal 3
				// removes the offer as Declined, and any ordinal not listed removes it with the
				// returned status.
				switch (response.getOfferStatus().ordinal()) {
					case 2:
						showOfferAccepted(offer, response);
						break;
					case 1:
						AppointmentsActivity.this.showAlert(R.string.wp_futureappointment_alert_respondfail_tryagain,
							R.string.wp_futureappointment_alert_respondfail_title, false, new Object[0]);
						break;
					case 3:
						removeOffer(position, offer, Offer.OfferStatus.Declined);
						OfferService.markViewed(offer);

						AppointmentsActivity.this.showAlert(R.string.wp_futureappointment_alert_respondfail_alreadydeclined,
							R.string.wp_futureappointment_alert_respondfail_title, false, new Object[0]);
						break;
					default:
						removeOffer(position, offer, response.getOfferStatus());
						OfferService.markViewed(offer);

						AppointmentsActivity.this.showAlert(R.string.wp_futureappointment_alert_respondfail_unavailable,
							R.string.wp_futureappointment_alert_respondfail_title, false, new Object[0]);
						break;
				}

				offer.setRead(false);
				refreshAllAdapters();
				adapter.notifyDataSetChanged();
				AlertManager.getInstance().refreshPatient(AppointmentsActivity.this, AppConfig.getSelectedPatient());
			}

			@Override
			public void onError(ServiceError error) {
				// A failed call only clears the read flag and redraws; offers and appointments
				// stay as they were.
				offer.setRead(false);
				adapter.notifyDataSetChanged();
				AlertManager.getInstance().refreshPatient(AppointmentsActivity.this, AppConfig.getSelectedPatient());
			}
		};

		ActionCallback successCallback = new ActionCallback() {
			@Override
			public void onStarted() {
				offer.setRead(true);
				adapter.notifyDataSetChanged();
			}
		};

		OfferService.acceptOffer(this, offer, successCallback, executionCallback);
	}

	@Override
	public void onDeclineOffer(final int position, final Offer offer) {
		// Success and Pending both remove the offer as Declined, Pending with an alert as well;
		// the start callback only sets and redraws when the read flag was clear.
		ResponseCallback<String> executionCallback = new ResponseCallback<String>() {
			@Override
			public void onResponse(String response) {
				RespondToOfferResponse parsedResponse = XmlUtils.parseElement(response, "RespondToOfferResponse", RespondToOfferResponse.class);

				switch (parsedResponse.getStatus()) {
					case Success:
						removeOffer(position, offer, Offer.OfferStatus.Declined);
						break;
					case Pending:
						AppointmentsActivity.this.showAlert(R.string.wp_futureappointment_alert_respondpending_decline,
							R.string.wp_futureappointment_alert_respondpending_decline_title, false, new Object[0]);
						removeOffer(position, offer, Offer.OfferStatus.Declined);
						break;
					default:
						handleFailure(position, offer, parsedResponse);
						break;
				}

				offer.setRead(false);
				refreshAllAdapters();
				adapter.notifyDataSetChanged();
				AlertManager.getInstance().refreshPatient(AppointmentsActivity.this, AppConfig.getSelectedPatient());
			}

			private void handleFailure(int position, final Offer offer, RespondToOfferResponse response) {
				// A status saying the offer is already gone removes it with that status; Accepted
				// alerts, applies the acceptance and marks it viewed; anything else asks the user
				// to try again.
				switch (response.getOfferStatus()) {
					case Declined:
						// fall through
					case Deleted:
						// fall through
					case Expired:
						// fall through
					case Unavailable:
						removeOffer(position, offer, response.getOfferStatus());
						break;
					case Accepted:
						AppointmentsActivity.this.showAlert(R.string.wp_futureappointment_alert_respondfail_accepted,
							R.string.wp_futureappointment_alert_respondfail_accepted_title, false, new Object[0]);
						showOfferAccepted(offer, response);
						OfferService.markViewed(offer);
						break;
					default:
						AppointmentsActivity.this.showMessage(R.string.wp_futureappointment_alert_respondfail_tryagain);
						break;
				}
				AlertManager.getInstance().refreshPatient(AppointmentsActivity.this, AppConfig.getSelectedPatient());
			}

			@Override
			public void onError(ServiceError error) {
				offer.setRead(false);
				adapter.notifyDataSetChanged();
			}
		};

		ActionCallback successCallback = new ActionCallback() {
			@Override
			public void onStarted() {
				if (!offer.isRead()) {
					offer.setRead(true);
					adapter.notifyDataSetChanged();
				}
			}
		};

		OfferService.declineOffer(this, offer, successCallback, executionCallback);
	}

	private void removeOffer(int position, Offer offer, Offer.OfferStatus newStatus) {
		// Removes by equality from the on-screen offers and records the new status on the offer
		// object itself.
		offers.remove(offer);
		offer.setStatus(newStatus);
	}

	private void showOfferAccepted(Offer offer, RespondToOfferResponse response) {
		Appointment apt = response.getAppointment();
		// Date and time are formatted in the appointment's own time zone. The offer leaves the
		// list before applyAcceptedOffer moves appointments.
		String shortDate = DateUtil.formatDate(this, apt.getDate(),
			DateUtil.DateFormat.FULL, apt.getTimeZone());
		String time = DateUtil.formatTime(this, apt.getDate(),
			DateUtil.DateFormat.TIME, apt.getTimeZone());

		offers.remove(offer);
		offer.setStatus(Offer.OfferStatus.Accepted);

		showAlertMessage(getString(R.string.wp_futureappointment_alert_offersuccess,
			shortDate, time),
			getString(R.string.wp_futureappointment_alert_offersuccess_title),
			false);

		applyAcceptedOffer(offer, apt);
	}

	private void applyAcceptedOffer(Offer offer, Appointment apt) {
		// With no original appointment the new one is inserted by date; otherwise it replaces the
		// original by contact id. The partition and display list are rebuilt afterwards so the
		// later section matches.
		AutoWaitListAppointment oldApt = offer.getWaitListEntry().getOriginalAppointment();
		if (oldApt == null) {
			insertSorted(apt);
		} else {
			removeAppointmentByCsn(apt, oldApt.getContactId());
		}

		partitionAppointments();
		buildDisplayList();
	}

	private void markOffersViewed() {
		// Runs only while offers are shown. Every non-Active offer in any wait-list entry is
		// marked in a single call, not just those on screen; with none found, no call is made.
		if (!autoWaitListEnabled || !autoWaitListAllowed || offers.size() <= 0) {
			return;
		}

		ArrayList<Offer> completedOffers = new ArrayList<>();

		for (WaitListEntry entry : waitListEntries) {
			for (Offer offer : entry.getOffers()) {
				if (offer.getStatus() != Offer.OfferStatus.Active) {
					completedOffers.add(offer);
				}
			}
		}

		int count = completedOffers.size();
		if (count > 0) {
			OfferService.markAllViewed(completedOffers.toArray(new Offer[count]));
		}
	}

	/**
	 * Section adapters are updated first and the merged adapter is built from them last.
	 */
	private void refreshAllAdapters() {
		updateOffersAdapter();
		updateNextSevenDaysAdapter();
		updateFutureAdapter();
		updatePastAdapter();
		rebuildMergedAdapter();
	}

	private void updateOffersAdapter() {
		// Created when offers gain items and dropped when it empties, so the offers section and
		// its index shift disappear together.
		if (autoWaitListAllowed && autoWaitListEnabled) {
			// Add offers adapter
			if (offersAdapter == null && !offers.isEmpty()) {
				offersAdapter = new OffersAdapter(this, offers, this);
			}
			// Remove offers adapter
			else if (offersAdapter != null && offers.isEmpty()) {
				offersAdapter = null;
			}
		}
	}

	private void updateNextSevenDaysAdapter() {
		if (apptReviewEnabled) {
			// Add next seven days adapter
			if (nextSevenDaysAdapter == null && !nextSevenDaysAppointments.isEmpty()) {
				nextSevenDaysAdapter = new UpcomingAppointmentsAdapter(this, nextSevenDaysAppointments, true);
			}
			// Remove next seven days adapter
			else if (nextSevenDaysAdapter != null && nextSevenDaysAppointments.isEmpty()) {
				nextSevenDaysAdapter = null;
			}
		}
	}

	private void updateFutureAdapter() {
		if (apptReviewEnabled) {
			// Add future adapter
			if (futureAdapter == null && (nextSevenDaysAppointments.isEmpty() || !laterAppointments.isEmpty())) {
				futureAdapter = new AppointmentListAdapter(this, R.layout.wp_apt_item_simple_future, displayedAppointments, true);
			}
			// Remove future adapter
			else if (futureAdapter != null && !nextSevenDaysAppointments.isEmpty() && laterAppointments.isEmpty()) {
				futureAdapter = null;
			}
		}
	}

	private void updatePastAdapter() {
		if (recentApptsEnabled) {
			// Add past adapter
			if (pastAdapter == null) {
				pastAdapter = new AppointmentListAdapter(this, R.layout.wp_apt_item_simple_past, pastAppointments, false);
				listView.addScrollListener(new LoadMoreScrollListener(this));
			}
		}
	}

	private void rebuildMergedAdapter() {
		// A new merged adapter is built and set on every call, and sections are added in display
		// order, which the index arithmetic in handleItemClick mirrors.
		adapter = new SectionedListAdapter(this, false);

		if (offersAdapter != null) {
			adapter.addSection(getString(R.string.wp_appointments_offersheader), offersAdapter, organizations);
		}

		if (nextSevenDaysAdapter != null && apptReviewEnabled) {
			adapter.addSection(getString(R.string.wp_appointments_next_seven_days), nextSevenDaysAdapter, organizations);
		}

		if (futureAdapter != null && apptReviewEnabled) {
			adapter.addSection(getString(R.string.wp_appointments_future), futureAdapter, organizations);
		}

		if (pastAdapter != null) {
			adapter.addSection(getString(R.string.wp_appointments_past), pastAdapter, pastOrganizations);
		}

		updatePvgHeader();
		listView.setAdapter(adapter);

		// Without past visits there is nothing to page, so load-more is switched off after each
		// rebuild.
		if (!recentApptsEnabled) {
			listView.disableLoadMore();
		}
	}

	private void updatePvgHeader() {
		// A fresh header view is inflated on each call, but it is added only when the list has no
		// header, and removal uses the stored pvgHeaderView.
		View root = getLayoutInflater().inflate(R.layout.wp_apt_pvg_list_cell, null);
		updateHasPvgAppointments();

		if (hasPvgAppointments && pvgEnabled && visitGuideAllowed) {
			root.setVisibility(View.VISIBLE);

			ImageView icon = (ImageView) root.findViewById(R.id.wp_pvg_cell_icon);
			ThemeDrawables.applyThemeTint(icon.getDrawable());

			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showPvgLoadingDialog();
				}
			});

			if (listView.getHeaderViewsCount() == 0) {
				pvgHeaderView = root;
				listView.addHeaderView(pvgHeaderView);
			}
		} else {
			if (listView.getHeaderViewsCount() > 0 && pvgHeaderView != null) {
				listView.removeHeaderView(pvgHeaderView);
			}

			root.setVisibility(View.GONE);
		}
	}

	private boolean isSchedulingEnabled() {
		return schedulingMode == SchedulingMode.NATIVE || schedulingMode == SchedulingMode.WEB;
	}

	/**
	 * Splits the date-sorted appointments at seven days from now, set to that day's last hour and
	 * minute with the seconds left as they are. The scan stops at the first appointment after the
	 * cutoff. Example: appointments on day 2, day 7 and day 9 give two next-seven-days entries and
	 * one later entry.
	 */
	private void partitionAppointments() {
		nextSevenDaysAppointments.clear();
		laterAppointments.clear();

		Calendar nextSevenDays = Calendar.getInstance();
		nextSevenDays.add(Calendar.DATE, 7);
		nextSevenDays.set(Calendar.HOUR_OF_DAY, nextSevenDays.getActualMaximum(Calendar.HOUR_OF_DAY));
		nextSevenDays.set(Calendar.MINUTE, nextSevenDays.getActualMaximum(Calendar.MINUTE));
		Date nextSevenDaysDate = nextSevenDays.getTime();

		int i = 0;
		while (i < appointments.size() && !appointments.get(i).getDate().after(nextSevenDaysDate)) {
			i++;
		}

		if (i > 0) {
			nextSevenDaysAppointments.addAll(appointments.subList(0, i));
		}

		if (i < appointments.size()) {
			laterAppointments.addAll(appointments.subList(i, appointments.size()));
		}
	}

	/**
	 * Drops organizations whose tracker is complete, keeping those still loading or untracked.
	 * Null or empty input yields a new empty list, and with no trackers the input list itself is
	 * returned.
	 */
	private List<OrganizationInfo> filterTrackedOrganizations(List<OrganizationInfo> fullOrgList) {
		List<OrganizationInfo> retOrgList = new ArrayList<>();
		List<String> trackedIds = new ArrayList<>();

		if (fullOrgList == null || fullOrgList.size() == 0) {
			return retOrgList;
		}

		if (loadingTrackers == null || loadingTrackers.size() == 0) {
			return fullOrgList;
		}

		for (IncrementalLoadingTracker tracker : loadingTrackers) {
			if (tracker.isComplete()) {
				trackedIds.add(tracker.getOrganizationInfo().getOrganizationId());
			}
		}

		for (OrganizationInfo orgInfo : fullOrgList) {
			if (!trackedIds.contains(orgInfo.getOrganizationId())) {
				retOrgList.add(orgInfo);
			}
		}

		return retOrgList;
	}

	public static Intent createIntent(Context context, String csn) {
		Intent intent = new Intent(context, AppointmentsActivity.class);

		// A null or empty csn adds no extra, so the screen opens on the list without jumping to
		// details.
		if (!StringUtils.isNullOrEmpty(csn)) {
			intent.putExtra(EXTRAS_CSN, csn);
		}

		return intent;
	}

	public static Intent createIntentForFlag(Context context, int flag) {
		// Returns null when the flag does not match these security points; otherwise opens the
		// plain list, since the empty CSN adds no extra.
		if (!AppConfig.hasSecurityPoints(SUPPORTED_ACTIONS, flag)) {
			return null;
		}
		return createIntent(context, "");
	}

	@Override
	public void onLoadFinished() {
	}

	/**
	 * Passed between activity instances by getRetainedState and handleRetainedObject, which fix
	 * how its two flags map onto the activity's fields.
	 */
	class AppointmentsState {
		private ArrayList<Offer> offers;

		private ArrayList<Appointment> appointments;
		private ArrayList<Appointment> pastAppointments;
		private boolean appointmentsLoaded;
		private boolean pastLoaded;

		private AppointmentsState() {
		}
	}
}
