/*
 * Maps each patient home feature id to an icon and two launch lambdas. One lambda opens the
 * feature through EpicLibrary or DeepLinkManager. The other opens an in-app activity or dialog.
 * Every lambda is a @JvmField on the companion, so Java callers read them as static fields, and
 * homeConfigItems is built from them when the companion initializes. Callers look an entry up with
 * get, which stores the supplied values on that entry's EpicAction; the Epic lambda later receives
 * those values as its last argument. In-app lambdas share identityExtrasIntentAction to attach the
 * current identity and patient and set the launch flag before starting the activity.
 */
package edu.alrizo.alrizo.ui.patient

import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.alrizo.patient.R

import edu.alrizo.alrizo.activity.patient.AllergiesActivity
import edu.alrizo.alrizo.activity.patient.DemographicsActivity
import edu.alrizo.alrizo.activity.patient.HealthIssuesActivity
import edu.alrizo.alrizo.activity.patient.ImmunizationsActivity
import edu.alrizo.alrizo.activity.patient.ImmunizationsInEpicActivity
import edu.alrizo.alrizo.activity.patient.LabOrdersActivity
import edu.alrizo.alrizo.activity.patient.LettersActivity
import edu.alrizo.alrizo.activity.patient.MedicationsActivity
import edu.alrizo.alrizo.activity.patient.NotesAndDocumentsActivity
import edu.alrizo.alrizo.activity.patient.PathologyActivity
import edu.alrizo.alrizo.activity.patient.VitalSignsActivity
import edu.alrizo.alrizo.data.model.Feature
import edu.alrizo.alrizo.data.model.Feature.FeatureId.*
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.fragment.dialog.DialogFragment
import edu.alrizo.alrizo.ui.patient.appointments.AppointmentsActivity
import edu.alrizo.alrizo.ui.patient.checksymptoms.CheckSymptomsActivity
import edu.alrizo.alrizo.ui.patient.expresscareonline.ExpressCareOnlineIntroductionActivity
import edu.alrizo.alrizo.ui.patient.expresscareonline.ecomodal.EcoModalActivity
import edu.alrizo.alrizo.ui.patient.radiology.RadiologyActivity
import edu.alrizo.alrizo.ui.request.RequestAppointmentActivity
import edu.alrizo.alrizo.utility.DeepLinkManager
import edu.alrizo.alrizo.utility.EpicLibrary
import edu.alrizo.alrizo.utility.EpicLibrary.EpicFunctionalityListener

/**
 * Has no instance state. All behaviour lives in the companion, and the nested EpicAction and
 * PatientHomeConfigItem types are the shapes that homeConfigItems stores.
 */
class PatientFeatureConfigHelper {
    /**
     * Epic lambdas take a non-null Patient, while in-app lambdas accept a nullable Identity and
     * Patient. Every map slot holds a no-op rather than null, so a caller can invoke either slot
     * of any entry without a null check.
     */
    companion object {
        /**
         * Fills the Epic slot for features that only open in-app screens, such as
         * UPCOMING_APPOINTMENTS, LAB_RESULTS and ALLERGIES. It also fills the Epic slot for WEB,
         * whose in-app slot is a no-op too, so invoking either slot for WEB does nothing.
         */
        @JvmField
        val noOpEpicAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { _, _, _, _, _ -> }

        /**
         * Used by MESSAGE_CARE_TEAM. Like the EpicLibrary forwarders that follow, it ignores
         * identity and values and passes patient, context and listener, in that order, to one
         * EpicLibrary launcher, handing the listener on unchanged.
         */
        @JvmField
        val messageComposeAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, _ ->
            EpicLibrary.launchMessageCompose(patient, context, listener)
        }

        /**
         * Epic slot of SYMPTOM_CHECKER. The same feature's in-app slot opens CheckSymptomsActivity
         * instead, so one feature id can lead to either screen depending on which slot the caller
         * invokes.
         */
        @JvmField
        val symptomCheckerAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, _ ->
            EpicLibrary.launchSymptomChecker(patient, context, listener)
        }

        /**
         * Serves FIND_CARE_NOW, whose in-app slot is a no-op, so this is the only path that opens
         * anything for that feature.
         */
        @JvmField
        val onMyWayAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, _ ->
            EpicLibrary.launchOnMyWay(patient, context, listener)
        }

        /**
         * Serves ON_DEMAND_VIDEO; no in-app screen is paired with it.
         */
        @JvmField
        val onDemandVideoAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, _ ->
            EpicLibrary.launchOnDemandVideoVisit(patient, context, listener)
        }

        /**
         * Serves MESSAGES, which is a separate feature id from MESSAGE_CARE_TEAM; that one
         * composes through messageComposeAction instead.
         */
        @JvmField
        val messagesAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, _ ->
            EpicLibrary.launchMessages(patient, context, listener)
        }

        /**
         * Epic counterpart of lettersActivityAction. Both are attached to LETTERS, one per slot.
         */
        @JvmField
        val lettersEpicAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, _ ->
            EpicLibrary.launchLetters(patient, context, listener)
        }

        /**
         * Serves DOCUMENT_CENTER. That feature is separate from NOTES_AND_DOCUMENTS, which uses an
         * in-app activity and a no-op Epic slot.
         */
        @JvmField
        val documentCenterAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, _ ->
            EpicLibrary.launchDocumentCenter(patient, context, listener)
        }

        /**
         * Serves TEST_RESULTS. Lab, radiology and pathology results use in-app activities with a
         * no-op Epic slot instead.
         */
        @JvmField
        val testResultsAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, _ ->
            EpicLibrary.launchTestResults(patient, context, listener)
        }

        /**
         * Epic counterpart of medicationsActivityAction on MEDICATIONS. Refills go through
         * mayoMedicationRefillAction, not this.
         */
        @JvmField
        val medicationsAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, _ ->
            EpicLibrary.launchMedications(patient, context, listener)
        }

        /**
         * Unlike its Epic neighbours, this starts an in-app activity instead of calling
         * EpicLibrary, and it ignores the listener and values. It reuses
         * identityExtrasIntentAction, which is declared further down. That static field is read
         * each time this lambda runs, not when the lambda is created.
         */
        @JvmField
        val immunizationsInEpicAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, identity, patient, _, _ ->
            val intent = Intent(context, ImmunizationsInEpicActivity::class.java)
            identityExtrasIntentAction(intent, identity, patient)
            context.startActivity(intent)
        }

        /**
         * Serves QUESTIONNAIRES, whose in-app slot is a no-op.
         */
        @JvmField
        val questionnairesAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, _ ->
            EpicLibrary.launchQuestionnaires(patient, context, listener)
        }

        /**
         * Serves TO_DOS; that feature has no in-app screen.
         */
        @JvmField
        val toDoAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, _ ->
            EpicLibrary.launchToDo(patient, context, listener)
        }

        /**
         * Serves TRACK_MY_HEALTH, which is a different feature from TRENDS_DASHBOARD and its
         * trendDashboardAction.
         */
        @JvmField
        val trackMyHealthAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, _ ->
            EpicLibrary.launchTrackMyHealth(patient, context, listener)
        }

        /**
         * Serves EDUCATION. The values stored by get reach this lambda but are never read.
         */
        @JvmField
        val educationAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, _ ->
            EpicLibrary.launchEducation(patient, context, listener)
        }

        // Launches the Epic activity named by the first value
        @JvmField
        val epicLaunchAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, values ->
            EpicLibrary.launchEpicActivity(patient, context, listener, values?.first() as String)
        }

        /**
         * Serves HEALTH_SUMMARY. Several related features, such as CARE_TEAM and
         * PREVENTATIVE_CARE, go through the generic epicLaunchAction instead, which needs a String
         * in values.
         */
        @JvmField
        val healthSummaryAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, _ ->
            EpicLibrary.launchHealthSummary(patient, context, listener)
        }

        /**
         * Serves SHARE_EVERYWHERE. SHARING_HUB, which has the same icon, uses epicLaunchAction
         * instead.
         */
        @JvmField
        val shareEverywhereAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, _ ->
            EpicLibrary.launchShareEverywhere(patient, context, listener)
        }

        /**
         * Serves BILLING; ESTIMATES uses the separate billingEstimatesAction below.
         */
        @JvmField
        val billingAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, _ ->
            EpicLibrary.launchBilling(patient, context, listener)
        }

        /**
         * Serves ESTIMATES.
         */
        @JvmField
        val billingEstimatesAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, _ ->
            EpicLibrary.launchBillingEstimates(patient, context, listener)
        }

        /**
         * Serves INSURANCE. INSURANCE_COVERAGE_DETAILS and INSURANCE_CLAIMS go through
         * epicLaunchAction, and INSURANCE_SUMMARY goes through insuranceSummaryAction. So four
         * insurance-related ids reach Epic through three different lambdas.
         */
        @JvmField
        val insuranceAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, _ ->
            EpicLibrary.launchInsurance(patient, context, listener)
        }

        /**
         * Serves INSURANCE_SUMMARY. Its map entry is built with a one-element values list, but
         * this lambda ignores values, so whatever get stores there has no effect on the launch.
         */
        @JvmField
        val insuranceSummaryAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, _ ->
            EpicLibrary.launchInsuranceSummary(patient, context, listener)
        }

        /**
         * Serves PATIENT_ACCOUNT_SERVICES. It opens a customer-service compose screen rather than
         * the care-team compose used by messageComposeAction.
         */
        @JvmField
        val composeCustomerServiceAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, _ ->
            EpicLibrary.launchComposeCustomerServiceMessage(patient, context, listener)
        }

        /**
         * Serves FAMILY_ACCESS, whose in-app slot is a no-op.
         */
        @JvmField
        val familyAccessAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, _ ->
            EpicLibrary.launchFamilyAccess(patient, context, listener)
        }

        /**
         * Serves ACCOUNT_SETTINGS. PATIENT_PREFERENCES and COMMUNICATION_PREFERENCES each have
         * their own launcher below.
         */
        @JvmField
        val accountSettingsAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, _ ->
            EpicLibrary.launchAccountSettings(patient, context, listener)
        }

        /**
         * Epic counterpart of demographicsActivityAction; both sit on DEMOGRAPHICS.
         */
        @JvmField
        val demographicsEpicAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, _ ->
            EpicLibrary.launchDemographic(patient, context, listener)
        }

        /**
         * Serves PATIENT_PREFERENCES.
         */
        @JvmField
        val patientPreferencesAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, _ ->
            EpicLibrary.launchPatientPreferences(patient, context, listener)
        }

        /**
         * Serves COVID19_STATUS.
         */
        @JvmField
        val covidStatusAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, _ ->
            EpicLibrary.launchCovidStatus(patient, context, listener)
        }

        /**
         * Serves LINK_MY_ACCOUNTS.
         */
        @JvmField
        val linkMyAccountAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, _ ->
            EpicLibrary.launchLinkMyAccount(patient, context, listener)
        }

        /**
         * Serves TRENDS_DASHBOARD.
         */
        @JvmField
        val trendDashboardAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, _ ->
            EpicLibrary.launchTrendDashboard(patient, context, listener)
        }

        /**
         * Serves RESEARCH_STUDIES, the last entry in homeConfigItems.
         */
        @JvmField
        val researchStudiesAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, _ ->
            EpicLibrary.launchResearchStudies(patient, context, listener)
        }

        /**
         * Serves MANAGE_LINKED_DEVICES.
         */
        @JvmField
        val manageLinkedDevicesAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, _ ->
            EpicLibrary.launchManagedLinkedDevices(patient, context, listener)
        }

        /**
         * Serves COMMUNICATION_PREFERENCES.
         */
        @JvmField
        val communicationPreferencesAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, _ ->
            EpicLibrary.launchCommunicationPreferences(patient, context, listener)
        }

        /**
         * Serves CARE_JOURNEYS; like the three entries around it in the map, it shares the generic
         * share icon.
         */
        @JvmField
        val careJourneysAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, patient, listener, _ ->
            EpicLibrary.launchCareJourneys(patient, context, listener)
        }

        // Opens the Epic deep link given as the first value
        @JvmField
        val deepLinkAction: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit = { context, _, _, _, values ->
            DeepLinkManager.processEpicDeepLinkURL(context, values?.first() as String)
        }

        /**
         * In-app slot for features handled only through Epic. It ignores all three arguments, so
         * invoking it does nothing.
         */
        @JvmField
        val noOpMayoAction: (Context, Identity?, Patient?) -> Unit = { _, _, _ -> }

        // Adds the current identity and patient to the intent and clears the activities above the target
        @JvmField
        val identityExtrasIntentAction: (Intent, Identity?, Patient?) -> Unit = { intent, identity, patient ->
            identity?.let { intent.putExtra("CURRENT_IDENTITY", it) }
            patient?.let { intent.putExtra("CURRENT_PATIENT", it) }
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }

        /**
         * Each intent-starting in-app action follows the same order. It sets the target class
         * first. Then identityExtrasIntentAction adds CURRENT_IDENTITY and CURRENT_PATIENT, each
         * only when non-null, and sets the flag. Only after that is the activity started, because
         * an intent started earlier would go out without those extras.
         */
        @JvmField
        val appointmentsActivityAction: (Context, Identity?, Patient?) -> Unit = { context, identity, patient ->
            val intent = Intent(context, AppointmentsActivity::class.java)
            identityExtrasIntentAction(intent, identity, patient)
            context.startActivity(intent)
        }

        /**
         * SHOW_BACK_BUTTON is added before identityExtrasIntentAction runs. That helper only adds
         * extras and assigns flags, so this extra survives. A flag set here before the call would
         * not survive, because the helper assigns flags rather than combining them.
         */
        @JvmField
        val requestAppointmentActivityAction: (Context, Identity?, Patient?) -> Unit = { context, identity, patient ->
            val intent = Intent(context, RequestAppointmentActivity::class.java).apply { putExtra("SHOW_BACK_BUTTON", true) }
            identityExtrasIntentAction(intent, identity, patient)
            context.startActivity(intent)
        }

        /**
         * Serves EXPRESS_CARE_ONLINE. ECO_MODAL uses the same icon but opens a different activity,
         * through ecoModalActivityAction.
         */
        @JvmField
        val expressCareOnlineActivityAction: (Context, Identity?, Patient?) -> Unit = { context, identity, patient ->
            val intent = Intent(context, ExpressCareOnlineIntroductionActivity::class.java)
            identityExtrasIntentAction(intent, identity, patient)
            context.startActivity(intent)
        }

        /**
         * In-app slot of ECO_MODAL, whose Epic slot is a no-op.
         */
        @JvmField
        val ecoModalActivityAction: (Context, Identity?, Patient?) -> Unit = { context, identity, patient ->
            val intent = Intent(context, EcoModalActivity::class.java)
            identityExtrasIntentAction(intent, identity, patient)
            context.startActivity(intent)
        }

        /**
         * In-app slot of NOTES_AND_DOCUMENTS.
         */
        @JvmField
        val notesAndDocumentsActivityAction: (Context, Identity?, Patient?) -> Unit = { context, identity, patient ->
            val intent = Intent(context, NotesAndDocumentsActivity::class.java)
            identityExtrasIntentAction(intent, identity, patient)
            context.startActivity(intent)
        }

        /**
         * Opens LabOrdersActivity for the LAB_RESULTS feature id.
         */
        @JvmField
        val labOrdersActivityAction: (Context, Identity?, Patient?) -> Unit = { context, identity, patient ->
            val intent = Intent(context, LabOrdersActivity::class.java)
            identityExtrasIntentAction(intent, identity, patient)
            context.startActivity(intent)
        }

        /**
         * In-app slot of LETTERS; the Epic slot of the same id is lettersEpicAction.
         */
        @JvmField
        val lettersActivityAction: (Context, Identity?, Patient?) -> Unit = { context, identity, patient ->
            val intent = Intent(context, LettersActivity::class.java)
            identityExtrasIntentAction(intent, identity, patient)
            context.startActivity(intent)
        }

        /**
         * In-app slot of RADIOLOGY_RESULTS.
         */
        @JvmField
        val radiologyActivityAction: (Context, Identity?, Patient?) -> Unit = { context, identity, patient ->
            val intent = Intent(context, RadiologyActivity::class.java)
            identityExtrasIntentAction(intent, identity, patient)
            context.startActivity(intent)
        }

        /**
         * In-app slot of PATHOLOGY_RESULTS.
         */
        @JvmField
        val pathologyActivityAction: (Context, Identity?, Patient?) -> Unit = { context, identity, patient ->
            val intent = Intent(context, PathologyActivity::class.java)
            identityExtrasIntentAction(intent, identity, patient)
            context.startActivity(intent)
        }

        /**
         * In-app slot of MEDICATIONS. It opens the activity at once, unlike the refill action
         * below, which first asks for confirmation.
         */
        @JvmField
        val medicationsActivityAction: (Context, Identity?, Patient?) -> Unit = { context, identity, patient ->
            val intent = Intent(context, MedicationsActivity::class.java)
            identityExtrasIntentAction(intent, identity, patient)
            context.startActivity(intent)
        }

        // Asks for confirmation before starting a prescription refill
        @JvmField
        val mayoMedicationRefillAction: (Context, Identity?, Patient?) -> Unit = { context, _, _ ->
            if (context is AppCompatActivity) {
                // The dialog is shown only when the context is an AppCompatActivity, because
                // showing it needs that activity's supportFragmentManager. With any other context
                // the action does nothing. Identity and patient are ignored either way.
                val dialogFragment = DialogFragment().apply {
                    // The title stays a CharSequence from getText, while the message and both
                    // button labels are turned into String with toString.
                    titleText = context.getText(R.string.fragment_patient_medications_refill_prescription_dialog_title)
                    messageText = context.getText(R.string.fragment_patient_medications_refill_prescription_dialog_message).toString()
                    positiveButtonText = context.getText(R.string.ok).toString()
                    negativeButtonText = context.getText(R.string.cancel).toString()
                    // The listener is built with the activity. This lambda itself takes no action
                    // on either button; responses reach only that listener.
                    dialogFragmentListener = PatientFeatureConfigHelperCompanionMayoMedicationRefillFunctionClosure1x1x1(context)
                    // Cancelability is enabled through both setIsCancelable and setCancelable, so
                    // the dialog can be dismissed without choosing either button.
                    setIsCancelable(true)
                    setCancelable(true)
                }

                // Each invocation builds and shows a new DialogFragment; no dialog instance is
                // kept in the companion.
                dialogFragment.show(context.supportFragmentManager, "fragment_dialog")
            }
        }

        /**
         * In-app slot of IMMUNIZATIONS. The Epic slot also starts an activity of this app,
         * ImmunizationsInEpicActivity, so both slots open local screens.
         */
        @JvmField
        val immunizationsActivityAction: (Context, Identity?, Patient?) -> Unit = { context, identity, patient ->
            val intent = Intent(context, ImmunizationsActivity::class.java)
            identityExtrasIntentAction(intent, identity, patient)
            context.startActivity(intent)
        }

        /**
         * In-app slot of ALLERGIES, whose Epic slot is a no-op.
         */
        @JvmField
        val allergiesActivityAction: (Context, Identity?, Patient?) -> Unit = { context, identity, patient ->
            val intent = Intent(context, AllergiesActivity::class.java)
            identityExtrasIntentAction(intent, identity, patient)
            context.startActivity(intent)
        }

        /**
         * In-app slot of VITAL_SIGNS, whose Epic slot is a no-op.
         */
        @JvmField
        val vitalSignsActivityAction: (Context, Identity?, Patient?) -> Unit = { context, identity, patient ->
            val intent = Intent(context, VitalSignsActivity::class.java)
            identityExtrasIntentAction(intent, identity, patient)
            context.startActivity(intent)
        }

        /**
         * In-app slot of HEALTH_ISSUES, whose Epic slot is a no-op.
         */
        @JvmField
        val healthIssuesActivityAction: (Context, Identity?, Patient?) -> Unit = { context, identity, patient ->
            val intent = Intent(context, HealthIssuesActivity::class.java)
            identityExtrasIntentAction(intent, identity, patient)
            context.startActivity(intent)
        }

        /**
         * In-app slot of SYMPTOM_CHECKER, paired with symptomCheckerAction in the Epic slot.
         */
        @JvmField
        val checkSymptomsActivityAction: (Context, Identity?, Patient?) -> Unit = { context, identity, patient ->
            val intent = Intent(context, CheckSymptomsActivity::class.java)
            identityExtrasIntentAction(intent, identity, patient)
            context.startActivity(intent)
        }

        /**
         * Last in-app action. homeConfigItems, which follows, reads every action field above it as
         * the companion initializes, so each of those fields is already set when the map is built.
         */
        @JvmField
        val demographicsActivityAction: (Context, Identity?, Patient?) -> Unit = { context, identity, patient ->
            val intent = Intent(context, DemographicsActivity::class.java)
            identityExtrasIntentAction(intent, identity, patient)
            context.startActivity(intent)
        }

        // Icon, Epic action and in-app action for each home feature
        @JvmField
        val homeConfigItems: Map<Feature.FeatureId, PatientHomeConfigItem> = mapOf(
            UPCOMING_APPOINTMENTS to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_appointments,
                epicAction = EpicAction(noOpEpicAction),
                mayoAction = appointmentsActivityAction),

            REQUEST_APPOINTMENT to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_requestappt,
                epicAction = EpicAction(noOpEpicAction),
                mayoAction = requestAppointmentActivityAction),

            MESSAGE_CARE_TEAM to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_compose,
                epicAction = EpicAction(messageComposeAction),
                mayoAction = noOpMayoAction),

            EXPRESS_CARE_ONLINE to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_expresscareonline,
                epicAction = EpicAction(noOpEpicAction),
                mayoAction = expressCareOnlineActivityAction),

            ECO_MODAL to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_expresscareonline,
                epicAction = EpicAction(noOpEpicAction),
                mayoAction = ecoModalActivityAction),

            SYMPTOM_CHECKER to PatientHomeConfigItem(
                icon = R.drawable.ic_alrizo_universal_patient_icon_checksymptoms,
                epicAction = EpicAction(symptomCheckerAction),
                mayoAction = checkSymptomsActivityAction),

            FIND_CARE_NOW to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_findcarenow,
                epicAction = EpicAction(onMyWayAction),
                mayoAction = noOpMayoAction),

            ON_DEMAND_VIDEO to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_videoondemand,
                epicAction = EpicAction(onDemandVideoAction),
                mayoAction = noOpMayoAction),

            MESSAGES to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_messages,
                epicAction = EpicAction(messagesAction),
                mayoAction = noOpMayoAction),

            LETTERS to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_profile_icon_feedback_letter,
                epicAction = EpicAction(lettersEpicAction),
                mayoAction = lettersActivityAction),

            NOTES_AND_DOCUMENTS to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_documents,
                epicAction = EpicAction(noOpEpicAction),
                mayoAction = notesAndDocumentsActivityAction),

            DOCUMENT_CENTER to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_documentcenter,
                epicAction = EpicAction(documentCenterAction),
                mayoAction = noOpMayoAction),

            TEST_RESULTS to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_testresults,
                epicAction = EpicAction(testResultsAction),
                mayoAction = noOpMayoAction),

            LAB_RESULTS to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_labs,
                epicAction = EpicAction(noOpEpicAction),
                mayoAction = labOrdersActivityAction),

            RADIOLOGY_RESULTS to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_radiology,
                epicAction = EpicAction(noOpEpicAction),
                mayoAction = radiologyActivityAction),

            PATHOLOGY_RESULTS to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_pathology,
                epicAction = EpicAction(noOpEpicAction),
                mayoAction = pathologyActivityAction),

            MEDICATIONS to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_medications,
                epicAction = EpicAction(medicationsAction),
                mayoAction = medicationsActivityAction),

            MAYO_CLINIC_PHARMACY_REFILLS to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_pillbottle,
                epicAction = EpicAction(noOpEpicAction),
                mayoAction = mayoMedicationRefillAction),

            QUESTIONNAIRES to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_questionnaire,
                epicAction = EpicAction(questionnairesAction),
                mayoAction = noOpMayoAction),

            TO_DOS to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_todos,
                epicAction = EpicAction(toDoAction),
                mayoAction = noOpMayoAction),

            TRACK_MY_HEALTH to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_general_icon_trackmyhealth,
                epicAction = EpicAction(trackMyHealthAction),
                mayoAction = noOpMayoAction),

            EDUCATION to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_library,
                epicAction = EpicAction(educationAction),
                mayoAction = noOpMayoAction),

            CARE_TEAM to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_careteam,
                epicAction = EpicAction(epicLaunchAction, listOf("")),
                mayoAction = noOpMayoAction),

            MEDICAL_AND_FAMILY_HISTORY to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_medicalhistory,
                epicAction = EpicAction(epicLaunchAction, listOf("")),
                mayoAction = noOpMayoAction),

            INSURANCE_COVERAGE_DETAILS to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_insurancecoverage,
                epicAction = EpicAction(epicLaunchAction, listOf("")),
                mayoAction = noOpMayoAction),

            INSURANCE_SUMMARY to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_insurance,
                epicAction = EpicAction(insuranceSummaryAction, listOf("")),
                mayoAction = noOpMayoAction),

            INSURANCE_CLAIMS to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_insuranceclaims,
                epicAction = EpicAction(epicLaunchAction, listOf("")),
                mayoAction = noOpMayoAction),

            PREVENTATIVE_CARE to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_preventativecare,
                epicAction = EpicAction(epicLaunchAction, listOf("")),
                mayoAction = noOpMayoAction),

            HEALTH_SUMMARY to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_healthsummary,
                epicAction = EpicAction(healthSummaryAction),
                mayoAction = noOpMayoAction),

            IMMUNIZATIONS to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_immunizations,
                epicAction = EpicAction(immunizationsInEpicAction),
                mayoAction = immunizationsActivityAction),

            ALLERGIES to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_allergies,
                epicAction = EpicAction(noOpEpicAction),
                mayoAction = allergiesActivityAction),

            VITAL_SIGNS to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_vitalsigns,
                epicAction = EpicAction(noOpEpicAction),
                mayoAction = vitalSignsActivityAction),

            HEALTH_ISSUES to PatientHomeConfigItem(
                icon = R.drawable.ic_alrizo_universal_patient_icon_issues,
                epicAction = EpicAction(noOpEpicAction),
                mayoAction = healthIssuesActivityAction),

            SHARE_EVERYWHERE to PatientHomeConfigItem(
                icon = R.drawable.employee_universal_general_icon_share,
                epicAction = EpicAction(shareEverywhereAction),
                mayoAction = noOpMayoAction),

            BILLING to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_billing,
                epicAction = EpicAction(billingAction),
                mayoAction = noOpMayoAction),

            ESTIMATES to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_estimates,
                epicAction = EpicAction(billingEstimatesAction),
                mayoAction = noOpMayoAction),

            INSURANCE to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_insurance,
                epicAction = EpicAction(insuranceAction),
                mayoAction = noOpMayoAction),

            PATIENT_ACCOUNT_SERVICES to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_accountservices,
                epicAction = EpicAction(composeCustomerServiceAction),
                mayoAction = noOpMayoAction),

            DEMOGRAPHICS to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_pawn,
                epicAction = EpicAction(demographicsEpicAction),
                mayoAction = demographicsActivityAction),

            FAMILY_ACCESS to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_familyaccess,
                epicAction = EpicAction(familyAccessAction),
                mayoAction = noOpMayoAction),

            ACCOUNT_SETTINGS to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_preferences,
                epicAction = EpicAction(accountSettingsAction),
                mayoAction = noOpMayoAction),

            PATIENT_PREFERENCES to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_patientpreferences,
                epicAction = EpicAction(patientPreferencesAction),
                mayoAction = noOpMayoAction),

            WEB to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_link,
                epicAction = EpicAction(noOpEpicAction),
                mayoAction = noOpMayoAction),

            COVID19_STATUS to PatientHomeConfigItem(
                icon = R.drawable.ic_alrizo_universal_patient_icon_covid,
                epicAction = EpicAction(covidStatusAction),
                mayoAction = noOpMayoAction),

            LINK_MY_ACCOUNTS to PatientHomeConfigItem(
                icon = R.drawable.ic_alrizo_universal_patient_icon_linkaccount,
                epicAction = EpicAction(linkMyAccountAction),
                mayoAction = noOpMayoAction),

            EPIC_LINK to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_launch,
                epicAction = EpicAction(epicLaunchAction, listOf("")),
                mayoAction = noOpMayoAction),

            SHARING_HUB to PatientHomeConfigItem(
                icon = R.drawable.employee_universal_general_icon_share,
                epicAction = EpicAction(epicLaunchAction),
                mayoAction = noOpMayoAction),

            ACTIONPLAN to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_launch,
                epicAction = EpicAction(deepLinkAction),
                mayoAction = noOpMayoAction),

            TRENDS_DASHBOARD to PatientHomeConfigItem(
                icon = R.drawable.alrizo_universal_patient_icon_trends,
                epicAction = EpicAction(trendDashboardAction),
                mayoAction = noOpMayoAction),
            MANAGE_LINKED_DEVICES to PatientHomeConfigItem(
                    icon = R.drawable.employee_universal_general_icon_share,
                    epicAction = EpicAction(manageLinkedDevicesAction),
                    mayoAction = noOpMayoAction),
            COMMUNICATION_PREFERENCES to PatientHomeConfigItem(
                    icon = R.drawable.employee_universal_general_icon_share,
                    epicAction = EpicAction(communicationPreferencesAction),
                    mayoAction = noOpMayoAction),
            CARE_JOURNEYS to PatientHomeConfigItem(
                    icon = R.drawable.employee_universal_general_icon_share,
                    epicAction = EpicAction(careJourneysAction),
                    mayoAction = noOpMayoAction),
            RESEARCH_STUDIES to PatientHomeConfigItem(
                    icon = R.drawable.employee_universal_general_icon_share,
                    epicAction = EpicAction(researchStudiesAction),
                    mayoAction = noOpMayoAction),
        )

        // Returns the feature's config with its Epic action values replaced by the given ones
        fun get(fromId: Feature.FeatureId, values: List<*>? = null): PatientHomeConfigItem? {
            // The stored item is the same object on every lookup, not a copy. For example,
            // get(EPIC_LINK, listOf(name)) sets its values to [name], and a later get(EPIC_LINK)
            // sets them to null, also replacing the one-element list the map was built with.
            // epicLaunchAction and deepLinkAction cast values.first() to String. So for their
            // features, the last get before running must supply a non-empty list starting with a
            // String; otherwise the launch throws. An unknown id returns null and changes nothing.
            return homeConfigItems[fromId]?.also { it.epicAction.values = values }
        }
    }

    /**
     * Pairs an Epic lambda with the values it will receive as its last argument. values is mutable
     * and is overwritten by get on every lookup, so the instance held in homeConfigItems carries
     * whatever the most recent lookup supplied.
     */
    class EpicAction(val function: (Context, Identity?, Patient, EpicFunctionalityListener, List<*>?) -> Unit, var values: List<*>? = null)
    /**
     * icon is a drawable resource id. The item's own fields are read-only, but its epicAction's
     * values are not, so items are shared between lookups and reflect the latest get.
     */
    class PatientHomeConfigItem(val icon: Int, val epicAction: EpicAction, val mayoAction: (Context, Identity?, Patient?) -> Unit)
}
