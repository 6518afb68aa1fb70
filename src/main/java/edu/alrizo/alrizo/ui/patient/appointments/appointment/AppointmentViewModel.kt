/*
 * Builds and drives the detail screen for a single appointment. It turns the held Appointment into
 * an ordered list of cell objects for an adapter and handles taps on those cells by opening
 * screens, dialogs, maps, the dialer, the calendar or the external check-in and video helpers.
 * getItems is the one place the list is assembled; every reload, refresh and waitlist change ends
 * by posting its result. The loading flag links refresh, reloadAppointment and updateAppointment:
 * the first two set it, and the coroutine in updateAppointment clears it after fetching a fresh
 * Appointment and swapping it in. Analytics calls go through trackEvent5 or the inherited tracking
 * helpers.
 */
package edu.alrizo.alrizo.ui.patient.appointments.appointment

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.CalendarContract
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrizo.patient.R
import edu.alrizo.alrizo.AlriZoApplication
import edu.alrizo.alrizo.RequestCode
import edu.alrizo.alrizo.Urls
import edu.alrizo.alrizo.activity.search.SearchSyndicatedActivity
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.data.model.AppointmentNumber
import edu.alrizo.alrizo.data.model.AppointmentWaitlist
import edu.alrizo.alrizo.data.model.Category
import edu.alrizo.alrizo.data.model.CheckIn
import edu.alrizo.alrizo.data.model.Content
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.model.SearchResult
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.data.response.ToggleWaitListResponse
import edu.alrizo.alrizo.extension.analyticsType
import edu.alrizo.alrizo.extension.launchActivityIntent
import edu.alrizo.alrizo.extension.launchCustomTabIntent
import edu.alrizo.alrizo.extension.numOfDaysDifference
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentActionZone
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentCaregiverZone
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentContactZone
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentGuideAction
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentGuideZone
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentInformationZone
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentInstructions
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentMapAction
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentMapZone
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentOptionsZone
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentProviderZone
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentWaitlistZone
import edu.alrizo.alrizo.ui.patient.appointments.getCellActionZone
import edu.alrizo.alrizo.ui.patient.appointments.getCellActionZoneVideoDeviceTest
import edu.alrizo.alrizo.ui.patient.appointments.getCellNextStepZone
import edu.alrizo.alrizo.ui.patient.appointments.change.ChangeAppointmentActivity
import edu.alrizo.alrizo.ui.patient.appointments.instructions.AppointmentInstructionsActivity
import edu.alrizo.alrizo.ui.patient.appointments.pag.PagActivity
import edu.alrizo.alrizo.ui.patient.appointments.precheckin.PreCheckInActivity
import edu.alrizo.alrizo.ui.wayfinding.WayfindingActivity
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.EpicLibrary
import edu.alrizo.alrizo.utility.TealiumHelper
import epic.mychart.android.library.api.classes.WPAPIError
import epic.mychart.android.library.api.classes.WPAPIFDILink
import epic.mychart.android.library.api.classes.WPAPIPersonManager
import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism
import epic.mychart.android.library.api.interfaces.IWPPatient
import epic.mychart.android.library.api.interfaces.listeners.IWPFDILinkListener
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The appointment is a var because updateAppointment replaces it with the fetched copy. Every
 * builder reads the current instance. When reloadOnStart is set and the appointment has an id,
 * init fetches it at once instead of showing the passed data.
 */
class AppointmentViewModel(
    application: Application,
    identity: Identity?,
    patient: Patient?,
    private var appointment: Appointment,
    private val reloadOnStart: Boolean = false,
) : BasePatientViewModel(application, identity, patient) {
    /**
     * This is true while a fetch is in flight. refresh and reloadAppointment do nothing while it
     * is set, so only one updateAppointment runs at a time. getItems shows the loading row while
     * it is true.
     */
    private var loading = false
    /**
     * This counts video URL failures since the last success. At 0, showVideoError shows the
     * generic dialog; from 1 on, it shows the contact-support dialog. fetchVideoUrl resets it to 0
     * on success.
     */
    private var errorDialogCount = 0
    /**
     * This is the job started for an action zone that asks for a timer. getItems cancels it on
     * every rebuild before it may start a new one, so at most one runs.
     */
    private var timerJob: Job? = null
    /**
     * toggleWaitListOff sets this after the API call, and reloadAppointment clears it. The screen
     * can read it to decide whether to reload when it resumes.
     */
    var shouldReloadAppointmentOnResume = false
    var shouldLaunchEpicPreCheckIn = false
    /**
     * This is the list posted to the adapter. While loading it holds a single Unit entry;
     * otherwise it holds cell models in display order.
     */
    private var _adapterItems = MutableLiveData<List<Any>>()
    private var refreshing = MutableLiveData<Boolean>()
    private var reloadWaitlist = MutableLiveData<Boolean>()
    private val copyAddress = MutableLiveData<String>()
    private val instructions = MutableLiveData<CellAppointmentInstructions>()
    private val footerVisible = MutableLiveData<Boolean>()
    /**
     * This is posted when a waitlist zone is tapped, with an empty string if the waitlist has no
     * id.
     */
    private var waitListId = MutableLiveData<String>()
    /**
     * These dialogs are built once in init and reused. callDialog and contactSupportDialog get
     * their message and buttons reset each time they are shown.
     */
    private val callDialog: AppAlertDialog
    private val videoFailedDialog: AppAlertDialog
    private val contactSupportDialog: AppAlertDialog

    val adapterItems: LiveData<List<Any>>
        get() = _adapterItems

    val appointmentInstructions: LiveData<CellAppointmentInstructions>
        get() = instructions

    val copyAddressToClipboard: LiveData<String>
        get() = copyAddress

    val shouldReloadAppointmentWaitlist: LiveData<Boolean>
        get() = reloadWaitlist

    val waitListIdOff: LiveData<String>
        get() = waitListId

    val isFooterVisible: LiveData<Boolean>
        get() = footerVisible

    val isRefreshing: LiveData<Boolean>
        get() = refreshing

    /**
     * Nothing reads reloadWaitlist before this, so it is set synchronously here, while the other
     * values are posted.
     */
    init {
        reloadWaitlist.value = false
        instructions.postValue(
            CellAppointmentInstructions(
                R.string.fragment_appointment_instructions_title,
                R.string.fragment_appointment_instructions_description))
        // reloadAppointment sets loading before it calls updateAppointment, so the first list
        // posted is the loading row and is followed by the fetched data. Otherwise the list is
        // built straight from the passed appointment.
        if (reloadOnStart && appointment.id != null) reloadAppointment() else _adapterItems.postValue(
            getItems())
        // The dialogs are created after the first getItems call. This is fine because getItems and
        // the builders it calls do not touch them.
        refreshing.setValue(false)
        callDialog = AppAlertDialog(true)
            .setTitle(R.string.fragment_patient_appointment_call_dialog_title)
            .setNegativeButton(R.string.cancel)
        // This is the first-failure dialog. Its message is fixed and only its OK press is tracked.
        videoFailedDialog = AppAlertDialog(true)
            .setTitle(R.string.fragment_appointment_videourl_fetch_failed_error_title)
            .setMessage(R.string.fragment_appointment_videourl_fetch_failed_error)
            .setPositiveButton(R.string.ok) {
                trackEvent5(getTrackingString(R.string.event_video_appointment_alert_button_engaged),
                    getTrackingString(R.string.ok).lowercase(Locale.ROOT),
                    getTrackingString(R.string.event_detail_unknown_apo_failure))
            }
        // This is the repeat-failure dialog. showVideoError fills in its message and its
        // contact-support button each time before showing it.
        contactSupportDialog = AppAlertDialog(true)
            .setTitle(R.string.fragment_appointment_videourl_fetch_failed_error_title)
            .setPositiveButton(R.string.ok) {
                trackEvent5(getTrackingString(R.string.event_video_appointment_alert_button_engaged),
                    getTrackingString(R.string.ok).lowercase(Locale.ROOT),
                    getTrackingString(R.string.event_detail_unknown_apo_failure))
            }
    }

    /**
     * Assembles the cells in display order: information, next step, action or caregiver, device
     * test, provider, options, waitlist, map and map actions, contact, then visitor guide. It also
     * has side effects: it posts the footer and refreshing flags, restarts the action-zone timer,
     * rewrites the waitlist description and phone, and tracks a wayfinding impression each time it
     * builds the information zone.
     */
    private fun getItems(): List<Any> {
        val items = mutableListOf<Any>()
        when (loading) {
            true -> {
                // While loading, the list is only this marker, and the footer is hidden.
                items.add(Unit)
                footerVisible.postValue(false)
            }

            false -> {
                // This is the first GENERAL number, if any. It decides the waitlist wording and
                // whether a contact zone is added.
                val phone =
                    appointment.phoneNumbers?.firstOrNull { it.type == AppointmentNumber.Type.GENERAL }
                refreshing.postValue(false)
                footerVisible.postValue(true)
                // With no UTC start the difference defaults to 0. Otherwise the value comes from
                // numOfDaysDifference.
                val daysDiff = appointment.dates?.utcStartDateTime?.let {
                    numOfDaysDifference(
                        it)
                } ?: 0
                items.add(buildInformationZone(daysDiff))
                appointment.getCellNextStepZone()?.let { items.add(it) }
                // The comparison is with false, so a missing patient counts as disabled. In that
                // case the caregiver zone is shown instead of the action zone, and the device-test
                // zone below is skipped.
                if (currentPatient.value?.isDisabledFeature("APPTS_ACTION_ZONE") == false) {
                    appointment.getCellActionZone(checkStatus = false)?.let {
                        // The old timer is cancelled before a new one may start, so repeated
                        // rebuilds never leave two timers running on stale cells.
                        timerJob?.cancel()
                        if (it.shouldStartTimer) timerJob =
                            launch(block = AppointmentViewModelGetItemsClosure1x2x1(it, this@AppointmentViewModel))
                        items.add(it)
                    }
                } else {
                    items.add(CellAppointmentCaregiverZone())
                }
                if (currentPatient.value?.isDisabledFeature("APPTS_ACTION_ZONE") == false) {
                    appointment.getCellActionZoneVideoDeviceTest()?.let { items.add(it) }
                }

                // The provider zone needs a provider id. A null or empty id leaves it out.
                if (!appointment.provider?.id.isNullOrEmpty()) {
                    items.add(buildProviderZone())
                }

                items.add(buildOptionsZone())
                // A waitlist with status NONE adds no zone. For any other status, the description
                // and phone are written onto the waitlist object itself, so each rebuild
                // overwrites them.
                appointment.waitlist?.let {
                    if (it.status != AppointmentWaitlist.WaitListStatus.NONE) {
                        // Hex value of the primary color, used inside the description text
                        val color_hashtag: String = String.format(
                            "#%s",
                            getTrackingString(R.color.colorPrimary).takeLast(6))
                        // With a general number, the text points to calling it and the number is
                        // kept, so a tap on a DELETED waitlist opens the call dialog. Without one,
                        // phoneNumber is cleared and onClicked falls back to launchPag.
                        if (phone != null) {
                            it.phoneNumber = phone
                            it.description = getApplication<AlriZoApplication>().resources.getString(
                                R.string.cell_patient_appointment_waitlist_zone_description_with_phone_off,
                                color_hashtag,
                                phone.formattedNumber)
                        } else {
                            it.phoneNumber = null
                            it.description = getApplication<AlriZoApplication>().resources.getString(
                                R.string.cell_patient_appointment_waitlist_zone_description_with_pag_off,
                                color_hashtag)
                        }
                        items.add(buildWaitlistZone(it))
                    }
                }
                // The map zone is added only for general appointments. The copy-address and
                // directions actions also need valid coordinates.
                if (appointment.isGeneralAppointment) {
                    items.add(buildMapZone())
                    if (appointment.hasValidCoordinates) {
                        items.add(CellAppointmentMapAction(CellAppointmentMapAction.Action.COPY_ADDRESS,
                            false,
                            appointment.isEvisit()))
                        items.add(CellAppointmentMapAction(CellAppointmentMapAction.Action.GET_DIRECTIONS,
                            true,
                            appointment.isEvisit()))
                    }
                }
                if (phone != null) {
                    items.add(CellAppointmentContactZone(R.string.fragment_patient_appointment_contact_zone_header,
                        phone))
                }

                // More than one guide entry gives a header zone plus one action per entry, with
                // the last entry flagged; for 3 entries, the action at index 2 gets true. A single
                // entry is folded into the zone with its title and id. An empty list adds nothing.
                appointment.visitorGuide?.let { visitorGuide ->
                    when {
                        visitorGuide.content.size > 1 -> {
                            items.add(CellAppointmentGuideZone(
                                visitorGuide.title,
                                visitorGuide.description))
                            visitorGuide.content.forEachIndexed { index, content ->
                                items.add(CellAppointmentGuideAction(CellAppointmentGuideAction.Action.getFromId(
                                    content.key),
                                    content.title,
                                    content,
                                    index == visitorGuide.content.size - 1))
                            }
                        }

                        visitorGuide.content.size == 1 -> {
                            visitorGuide.content.first().let {
                                items.add(CellAppointmentGuideZone(
                                    visitorGuide.title, visitorGuide.description, it.title, it.id))
                            }
                        }
                    }
                }
            }
        }
        return items
    }

    /**
     * Only the first failure since the last success gets the generic dialog. Every later failure
     * shows the appointment's error description, or an empty message, with a button that dials the
     * video-visit number when one exists and tracks that call.
     */
    private fun showVideoError(appointment: Appointment) {
        when {
            errorDialogCount == 0 -> {
                showAppDialog(videoFailedDialog)
                errorDialogCount++
            }

            else -> {
                contactSupportDialog
                    .setMessage(appointment.videoVisitInformation?.errorDescription ?: "")
                    .setNegativeButton(R.string.fragment_appointment_contact_support) {
                        appointment.videoVisitInformation?.phoneNumber?.let { phoneNumber ->
                            onNewIntent(AppIntent(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber")),
                                null,
                                false,
                                true))
                            trackCallLink(getTrackingString(R.string.screen_name_appointment), phoneNumber)
                        }
                    }
                showAppDialog(contactSupportDialog)
                errorDialogCount++
            }
        }
    }

    /**
     * A null URL still sends an ACTION_VIEW intent, but with no data URI.
     */
    private fun openUrl(url: String?) {
        onNewIntent(AppIntent(Intent(Intent.ACTION_VIEW, url?.let { Uri.parse(it) }),
            null,
            false,
            true))
    }

    /**
     * This does nothing unless the appointment has a CSNU identifier. It requires currentPatient
     * to be set, since the value is force-unwrapped inside the Epic call.
     */
    fun finishPreCheckIn() {
        appointment.getAppointmentIdentifier(Appointment.IdentifierType.CSNU)?.let { csn ->
            launchEpicFunction { context: Context ->
                EpicLibrary.launchPreCheckIn(currentPatient.value!!,
                    csn,
                    context,
                    AppointmentViewModelFinishPreCheckInClosure1x1x1(this@AppointmentViewModel))
            }
        }
    }

    /**
     * An on-demand video visit with a time still to be decided gets a fixed label. Every other
     * appointment shows displayTime, or an empty string.
     */
    fun getTimeText(): String {
        return if (appointment.category == Appointment.Category.VIDEO && appointment.isTBD) getTrackingString(
            R.string.fragment_appointment_alt_on_demand_video_time)
        else appointment.displayTime.orEmpty()
    }

    /**
     * The description is passed only for general appointments, and wayfinding defaults to false
     * when location data is missing. Each call also tracks a wayfinding impression through
     * trackWayfindingImpression.
     */
    fun buildInformationZone(daysDifference: Int): CellAppointmentInformationZone {
        val info = CellAppointmentInformationZone(R.string.fragment_patient_appointment_information_zone_header,
            appointment.type ?: "",
            appointment.displayDate ?: "",
            getTimeText(),
            if (appointment.isGeneralAppointment) appointment.description else null,
            appointment.isMonitoredAppointment(),
            appointment.location?.wayfinding?.hasWayfinding ?: false,
            daysDifference)
        trackWayfindingImpression(info)
        return info
    }

    /**
     * The address falls back to an empty string. Coordinates are passed unchecked, since getItems
     * already gates the zone on isGeneralAppointment.
     */
    fun buildMapZone(): CellAppointmentMapZone {
        return CellAppointmentMapZone(R.string.fragment_patient_appointment_maps_zone_header,
            R.string.fragment_patient_appointment_maps_zone_address_header,
            appointment.location?.address?.formattedAddress ?: "",
            appointment.latitude,
            appointment.longitude,
            appointment.isEvisit())
    }

    /**
     * When APPT_CARD_PAG_BUTTON is disabled, the guide option is left out and two options remain.
     * A missing patient makes the check false, so the three-option list is used.
     */
    fun buildOptionsZone(): CellAppointmentOptionsZone {
        if (currentPatient.value?.isDisabledFeature("APPT_CARD_PAG_BUTTON") == true) {
            return CellAppointmentOptionsZone(listOf(CellAppointmentOptionsZone.Option(
                R.string.fragment_patient_appointment_options_zone_option_add_to_calendar,
                R.drawable.alrizo_universal_general_icon_addtocal,
                R.color.colorPrimary,
                CellAppointmentOptionsZone.Option.Action.ADD_TO_CALENDAR),
                CellAppointmentOptionsZone.Option(R.string.fragment_patient_appointment_options_zone_option_cancel_or_reschedule,
                    R.drawable.alrizo_universal_general_icon_change_appointment,
                    R.color.colorPrimary,
                    CellAppointmentOptionsZone.Option.Action.CANCEL_OR_RESCHEDULE)))
        } else {
            return CellAppointmentOptionsZone(listOf(CellAppointmentOptionsZone.Option(
                R.string.fragment_patient_appointment_options_zone_option_add_to_calendar,
                R.drawable.alrizo_universal_general_icon_addtocal,
                R.color.colorPrimary,
                CellAppointmentOptionsZone.Option.Action.ADD_TO_CALENDAR),
                CellAppointmentOptionsZone.Option(R.string.fragment_patient_appointment_options_zone_option_patient_appointment_guide,
                    R.drawable.alrizo_universal_general_icon_appointmentguide,
                    R.color.colorPrimary,
                    CellAppointmentOptionsZone.Option.Action.PATIENT_APPOINTMENT_GUIDE),
                CellAppointmentOptionsZone.Option(R.string.fragment_patient_appointment_options_zone_option_cancel_or_reschedule,
                    R.drawable.alrizo_universal_general_icon_change_appointment,
                    R.color.colorPrimary,
                    CellAppointmentOptionsZone.Option.Action.CANCEL_OR_RESCHEDULE)))
        }
    }

    /**
     * Both the provider id and the session id are required; if either is null the result is null
     * and no photo is requested. The two ids are passed in that order to the STAFF_PHOTO lookup.
     */
    fun getProviderPhotoUrl(): String? {
        val ids = arrayOf(appointment.provider?.id, currentIdentity.value?.sessionId)
        return if (ids.any { it == null }) null
        else ids.filterNotNull().let {
            Urls.McAppUrl[Urls.McAppUrl.STAFF_PHOTO, it]
        }
    }

    fun buildProviderZone(): CellAppointmentProviderZone {
        return CellAppointmentProviderZone(R.string.fragment_patient_appointment_provider_zone_header,
            appointment.provider?.name?.fullName ?: "",
            appointment.location?.name ?: "",
            getProviderPhotoUrl())
    }

    fun buildWaitlistZone(waitList: AppointmentWaitlist): CellAppointmentWaitlistZone {
        return CellAppointmentWaitlistZone(waitList)
    }

    /**
     * The screens opened below each receive the appointment or part of it as a parcelable under a
     * fixed bundle key.
     */
    fun openInstructions() {
        launchActivityIntent(AppointmentInstructionsActivity::class.java,
            bundle = Bundle().apply { putParcelable("APPOINTMENT", appointment) })
    }

    fun openWayfinding() {
        launchActivityIntent(WayfindingActivity::class.java,
            bundle = Bundle().apply { putParcelable("WAYFINDING", appointment.location?.wayfinding) })
    }

    /**
     * This opens with request code 28, so the result comes back to the screen under that code.
     */
    fun openChangeAppointment() {
        launchActivityIntent(ChangeAppointmentActivity::class.java,
            bundle = Bundle().apply { putParcelable("APPOINTMENT", appointment) },
            requestCode = 28)
    }

    fun openSearchResult(id: String?, type: Category) {
        val result = SearchResult(id, null, type)
        launchActivityIntent(SearchSyndicatedActivity::class.java,
            bundle = Bundle().apply { putParcelable("SEARCH_RESULT", result) })
    }

    /**
     * The same coordinates serve as both the centre and the query. For example, 40.1 and -75.2
     * give geo:40.1,-75.2?q=40.1,-75.2.
     */
    fun openMaps() {
        onNewIntent(AppIntent(Intent(Intent.ACTION_VIEW,
            Uri.parse("geo:${appointment.latitude},${appointment.longitude}?q=${appointment.latitude},${appointment.longitude}")),
            null,
            false,
            true))
    }

    /**
     * The status listener is registered before the alert is shown, so a later SIGNED_IN or
     * CHECKED_IN update triggers reloadAppointment. Other statuses and the second callback do
     * nothing. The alert needs currentPatient to be set.
     */
    fun startArrivalCheckInFlow() {
        EpicLibrary.registerAppointmentArrivalCheckInUpdates({ status ->
            when (status) {
                CheckIn.ArrivalStatus.SIGNED_IN, CheckIn.ArrivalStatus.CHECKED_IN -> reloadAppointment()
                else -> {}
            }
        }, {})
        launchEpicFunction { context ->
            EpicLibrary.showCheckInAlertForAppointment(context,
                currentPatient.value!!,
                appointment.getAppointmentIdentifier(Appointment.IdentifierType.CSNU),
                appointment.dates?.startDateTime,
                WPAPIAppointmentSelfArrivalMechanism.USER_INITIATED,
                defaultEpicFunctionalityListener)
        }
    }

    fun openPreCheckIn() {
        launchActivityIntent(PreCheckInActivity::class.java,
            requestCode = RequestCode.START_PRE_CHECK_IN,
            bundle = Bundle().apply { putParcelable("APPOINTMENT", appointment) })
    }

    /**
     * These vals are declared after the init block, so they are assigned only once init has run.
     * Code reached from init must not read them.
     */
    private val videoTestIdentifierType = "VIDEOTESTDEVICEFDI"

    private val appointmentIdKey = "DAT"

    /**
     * Nothing happens without both a current patient and an appointment id. A missing video-visit
     * id is sent as an empty string. Success resets the failure count and opens the returned URL;
     * failure shows the escalating error dialog and tracks the failure.
     */
    fun fetchVideoUrl() {
        val videoVisitInfoId = appointment.videoVisitInformation?.id ?: ""
        val patient = currentPatient.value
        val appointmentId = appointment.id
        if (patient != null && appointmentId != null) {
            EpicLibrary.getVideoUrl(patient,
                getApplication(),
                videoVisitInfoId,
                appointmentId,
                {
                    errorDialogCount = 0
                    onNewIntent(AppIntent(Intent(Intent.ACTION_VIEW, Uri.parse(it)), null, false, true))
                },
                {
                    showVideoError(appointment)
                    trackEvent5(getTrackingString(R.string.event_video_appointment_alert),
                        getTrackingString(R.string.event_type_video_url_failure),
                        getTrackingString(R.string.event_detail_unknown_apo_failure))
                })
        }
    }

    /**
     * The link needs an identifier of type videoTestIdentifierType and a current person. Its id
     * becomes the link id, and the appointment id goes into the parameters under appointmentIdKey.
     * If the URL comes back null, nothing opens.
     */
    fun openFdiLink() {
        val parameters = HashMap<String, String>()

        parameters[appointmentIdKey] = appointment.id.toString()

        appointment.identifiers?.let { identifiers ->
            val testDeviceIdentifierType =
                identifiers.firstOrNull { it.type == videoTestIdentifierType }

            testDeviceIdentifierType?.let { idType ->
                WPAPIPersonManager.getCurrentPerson()?.let { person ->
                    WPAPIFDILink.getUrlString(getApplication<Application>(),
                        person as IWPPatient,
                        idType.id.toString(),
                        parameters,
                        object : IWPFDILinkListener {
                            override fun didGetUrlString(url: String?) {
                                url?.let {
                                    onNewIntent(AppIntent(Intent(Intent.ACTION_VIEW, Uri.parse(it)),
                                        null,
                                        false,
                                        true))
                                }
                            }

                            override fun didFailToGetUrl(error: WPAPIError?) {
                            }
                        })
                }
            }
        }
    }

    /**
     * Null and NONE actions are not tracked. Otherwise the event template is filled with the
     * action's text, in lowercase, and the appointment's analytics type.
     */
    fun trackActionZoneClick(actionZone: CellAppointmentActionZone) {
        if (actionZone.action != null && actionZone.action != CellAppointmentActionZone.Action.NONE) {
            var event =
                getTrackingString(R.string.event_detail_appointment_card_action)
            event = String.format(event,
                getTrackingString(actionZone.action!!.textId).lowercase(Locale.US),
                appointment.analyticsType())
            trackEvent5(type = appointment.analyticsType(), detail = event)
        }
    }

    /**
     * This sends fixed wayfinding click strings, whatever zone is passed.
     */
    fun trackWayfindingClick(infoZone: CellAppointmentInformationZone) {
        trackEvent5(
            getTrackingString(R.string.event_additional_patient_actions),
            getTrackingString(R.string.event_type_wayfinding),
            getTrackingString(R.string.event_detail_get_walking_directions)
        )
    }

    /**
     * The event is keyed by the appointment's analytics type. The instructions cell only triggers
     * the call.
     */
    fun trackInstructionsClick(instructions: CellAppointmentInstructions) {
        trackEvent5(
            type = appointment.analyticsType(),
            detail = getTrackingString(R.string.event_detail_appointment_view_full_instructions)
        )
    }

    /**
     * Every event is sent under the appointment screen name, with event, event_type and
     * event_detail keys. event defaults to the additional-patient-actions string.
     */
    private fun trackEvent5(event: String = getTrackingString(R.string.event_additional_patient_actions), type: String, detail: Any?) {
        TealiumHelper.trackEvent(
            getTrackingData(getTrackingString(R.string.screen_name_appointment), mapOf("event" to event, "event_type" to type, "event_detail" to detail))
        )
    }

    /**
     * This is called from buildInformationZone, so it fires on every list rebuild in which the
     * zone has wayfinding.
     */
    fun trackWayfindingImpression(infoZone: CellAppointmentInformationZone) {
        if (infoZone.hasWayfinding) {
            trackEvent5(
                getTrackingString(R.string.event_additional_patient_actions),
                getTrackingString(R.string.event_type_wayfinding),
                getTrackingString(R.string.event_detail_get_walking_directions_impression)
            )
        }
    }

    private fun launchPag() {
        launchActivityIntent(PagActivity::class.java)
    }

    /**
     * The shared dialog gets the number as its message and a fresh positive action each time. That
     * action opens the dialer with tel: and the number, then tracks the call.
     */
    private fun showCallDialog(number: String) {
        callDialog.setMessage(number)
        callDialog.setPositiveButton(R.string.fragment_patient_appointment_call_dialog_positive_action) {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.setData(Uri.parse("tel:$number"))
            onNewIntent(AppIntent(intent, null, false, true))
            trackCallLink(getTrackingString(R.string.screen_name_appointment), number)
        }
        showAppDialog(callDialog)
    }

    /**
     * With refreshList true, the current list is posted first; while loading this is the loading
     * row. The fetch then replaces appointment only when it returns non-null, carrying over the
     * proxy flag and check-in monitoring flag from the old instance. loading is cleared and the
     * list rebuilt whether or not the fetch succeeded.
     */
    fun updateAppointment(refreshList: Boolean = true) {
        if (refreshList) _adapterItems.postValue(getItems())
        launch {
            RepositoryProvider.appointmentsRepository.appointment(
                currentIdentity.value?.accessToken,
                currentIdentity.value?.deviceId,
                currentIdentity.value?.sessionId,
                currentPatient.value?.id,
                appointment.systemId,
                appointment.id
            )?.let {
                it.isForProxyAccount = appointment.isForProxyAccount
                it.checkIn?.let { checkIn ->
                    checkIn.isBeingMonitored = appointment.checkIn?.isBeingMonitored ?: false
                }
                appointment = it
            }
            loading = false
            _adapterItems.postValue(getItems())
        }
    }

    /**
     * Each cell type maps to one action. Action-zone taps are tracked before they are handled, and
     * unknown items or actions are ignored.
     */
    fun onClicked(item: Any?) {
        when (item) {
            is CellAppointmentActionZone -> {
                trackActionZoneClick(item)
                when (item.action) {
                    CellAppointmentActionZone.Action.IM_HERE,
                    CellAppointmentActionZone.Action.WERE_HERE -> startArrivalCheckInFlow()

                    CellAppointmentActionZone.Action.JOIN_AVAILABLE -> fetchVideoUrl()
                    CellAppointmentActionZone.Action.BEGIN -> openPreCheckIn()
                    CellAppointmentActionZone.Action.FINISH -> finishPreCheckIn()
                    CellAppointmentActionZone.Action.TEST_DEVICE -> openFdiLink()
                    else -> Unit
                }
            }

            is CellAppointmentOptionsZone.Option -> when (item.action) {
                CellAppointmentOptionsZone.Option.Action.ADD_TO_CALENDAR -> addToCalendar()
                CellAppointmentOptionsZone.Option.Action.PATIENT_APPOINTMENT_GUIDE -> launchPag()
                CellAppointmentOptionsZone.Option.Action.CANCEL_OR_RESCHEDULE -> openChangeAppointment()
            }

            is CellAppointmentMapZone -> openMaps()
            is CellAppointmentMapAction -> {
                when (item.action) {
                    CellAppointmentMapAction.Action.COPY_ADDRESS ->
                        copyAddress.postValue(appointment.location?.address?.formattedAddress)

                    CellAppointmentMapAction.Action.GET_DIRECTIONS -> openMaps()
                }
            }

            is CellAppointmentContactZone -> showCallDialog(item.appointmentNumber.formattedNumber)
            is CellAppointmentGuideZone -> item.actionUrl?.let { launchCustomTabIntent(it) }
            is CellAppointmentGuideAction -> {
                when (item.content.type) {
                    Content.Type.WEB ->
                        openUrl(item.content.id)

                    else -> item.content.category?.let { openSearchResult(item.content.id, it) }
                }
            }

            is CellAppointmentInstructions -> {
                trackInstructionsClick(item)
                openInstructions()
            }

            is CellAppointmentInformationZone -> {
                trackWayfindingClick(item)
                openWayfinding()
            }

            is CellAppointmentWaitlistZone -> {
                // A waitlist zone tap only posts the waitlist id, or an empty string. The screen
                // observing waitListIdOff decides what follows.
                item.waitlist?.let {
                    this@AppointmentViewModel.waitListId.postValue(it.id ?: "")
                }
            }

            is AppointmentWaitlist -> {
                // Only a DELETED waitlist reacts: it offers a call if getItems attached a phone
                // number, and otherwise opens the patient appointment guide.
                when (item.status) {
                    AppointmentWaitlist.WaitListStatus.DELETED -> {
                        item.phoneNumber?.let {
                            showCallDialog(it.formattedNumber)
                        } ?: launchPag()
                    }

                    else -> Unit
                }
            }

            else -> Unit
        }
    }

    /**
     * This is the pull-to-refresh path. The spinner is turned on and the current list stays
     * visible, since updateAppointment is called without posting the loading row. getItems later
     * posts refreshing as false.
     */
    fun refresh() {
        when (loading) {
            false -> {
                loading = true
                refreshing.postValue(true)
                updateAppointment(false)
            }

            true -> {}
        }
    }

    /**
     * This is the full reload path. It replaces the list with the loading row and clears the
     * resume-reload flag.
     */
    fun reloadAppointment() {
        when (loading) {
            false -> {
                loading = true
                shouldReloadAppointmentOnResume = false
                updateAppointment()
            }

            true -> {}
        }
    }

    /**
     * toggleWaitListOff
     *
     * Marks the waitlist as pending when turned off in the app, otherwise
     * calls the API to toggle the waitlist off.
     */
    fun toggleWaitListOff(waitListId: String, waitListOff: Boolean) {
        // The in-app path makes no network call. It marks an existing waitlist PENDING and
        // rebuilds the list; without a waitlist, nothing changes.
        if (waitListOff) { // in-app off
            appointment.waitlist?.let {
                it.status = AppointmentWaitlist.WaitListStatus.PENDING
                _adapterItems.postValue(getItems())
            }
        } else {
            // The status becomes DELETED only if the response is Success and its success field is
            // true. Any other outcome, including a null field, leaves it PENDING. Either way the
            // list is rebuilt and both reload signals are raised.
            launch {
                var off = false

                val response = RepositoryProvider.appointmentsRepository.toggleWaitListOff(
                    currentIdentity.value?.accessToken,
                    waitListId,
                    currentIdentity.value?.deviceId,
                    currentIdentity.value?.sessionId,
                    currentPatient.value?.id,
                    "MyAlriZo",
                    appointment.id,
                    "14.0"
                )

                if (response is ResponseData.Success) {
                    val returnedResponse = response.value as ToggleWaitListResponse
                    off = returnedResponse.success ?: false
                }

                appointment.waitlist?.let { appointmentWaitListService ->
                    with(appointmentWaitListService) {
                        status = if (off) {
                            AppointmentWaitlist.WaitListStatus.DELETED
                        } else {
                            AppointmentWaitlist.WaitListStatus.PENDING
                        }

                        _adapterItems.postValue(getItems())
                        shouldReloadAppointmentOnResume = true
                        reloadWaitlist.postValue(true)
                    }
                }
            }
        }
    }

    /**
     * This tracks the tap only when the appointment has a type, then sends an insert intent to the
     * calendar app with a description built from the appointment fields.
     */
    fun addToCalendar() {
        appointment.type?.let {
            trackClickEvent(getTrackingString(R.string.event_additional_patient_actions),
                it,
                getTrackingString(R.string.cell_patient_appointment_add_to_calendar).lowercase(Locale.ROOT))
        }

        val startDateTime: Long
        val endDateTime: Long
        val description = appointment.run {
            type + "\n" + description + "\n" + location?.name + "\n" + displayDate + "\n" + displayTime +
                    "\n\nThis event is just a placeholder for this calendar, actual appointment durations will vary depending on the type of appointment."
        }
        val calendarTimeZone = TimeZone.getDefault()
        val cal: Calendar = Calendar.getInstance()
        val displayTime = appointment.displayTime

        when {
            // For "As Instructed", in any letter case, the local start time is used; otherwise the
            // UTC start is used. If that date is missing, the calendar keeps the current time.
            displayTime.equals("As Instructed", true) -> {
                appointment.dates?.startDateTime?.let { cal.time = it }
            }

            else -> {
                appointment.dates?.utcStartDateTime?.let { cal.time = it }
            }
        }

        // The end is set one minute after the start, so a 10:00 start gives a 10:01 end.
        startDateTime = cal.timeInMillis
        cal.add(Calendar.MINUTE, 1)
        endDateTime = cal.timeInMillis
        val calAppointmentIntent =
            if (displayTime != null && !displayTime.equals("As Instructed", true)) {
                Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDateTime)
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDateTime)
                    .putExtra(CalendarContract.Events.ALL_DAY, false)
                    .putExtra(CalendarContract.Events.EVENT_TIMEZONE, calendarTimeZone.id)
                    .putExtra(CalendarContract.Events.TITLE, appointment.type)
                    .putExtra(CalendarContract.Events.EVENT_LOCATION,
                        appointment.location?.address?.formattedAddress)
                    .putExtra(CalendarContract.Events.DESCRIPTION, description).putExtra(
                        // make it a "busy" event
                        CalendarContract.Events.AVAILABILITY,
                        CalendarContract.Events.AVAILABILITY_BUSY)
                    .putExtra(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_PRIVATE)
            } else {
                Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI).putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                    startDateTime)
                    .putExtra(CalendarContract.Events.ALL_DAY, true)
                    .putExtra(CalendarContract.Events.EVENT_TIMEZONE, calendarTimeZone.id)
                    .putExtra(CalendarContract.Events.TITLE,
                        appointment.type)
                    .putExtra(CalendarContract.Events.DESCRIPTION, description)
                    .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY)
                    .putExtra(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_PRIVATE)
            }
        onNewIntent(AppIntent(calAppointmentIntent, null, false, true))
    }
}
