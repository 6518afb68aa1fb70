/*
 * Maps an appointment to one of six display configurations and gives, for each configuration, the
 * ordered sections of the future-appointment details page and the ordered items of its get-ready
 * area. Callers first pick a constant with displayConfigurationForAppointment and then ask that
 * constant for its lists. Each list method builds a new list on every call, so the constants hold
 * no shared state. The while-you-wait list is worked out from which constant is asked, not stored
 * per constant.
 */
package epic.mychart.android.library.appointments.ViewModels;

import androidx.annotation.NonNull;

import epic.mychart.android.library.appointments.Models.Appointment;

import java.util.ArrayList;
import java.util.List;

/**
 * An enum to determine what the details page looks like for certain specialty
 * appointments.
 */
 public enum AppointmentDisplayConfiguration {
    /**
     * REGULAR is the fallback when no other check in displayConfigurationForAppointment matches.
     * It carries the most sections (13) and the most get-ready items (9) of any configuration.
     */
    REGULAR {
        @NonNull
        public List<FutureDetailsSectionType> getOrderedFutureAppointmentDetailSections() {
            // Double-brace initialization builds a new anonymous ArrayList subclass on each call,
            // so every caller gets its own mutable list and changing it leaves later calls
            // unaffected. Position in the list is display order.
            return new ArrayList<FutureDetailsSectionType>(){{
                add(FutureDetailsSectionType.CANCELLED_INDICATOR);
                add(FutureDetailsSectionType.HEADER);
                add(FutureDetailsSectionType.VISIT_MODE);
                add(FutureDetailsSectionType.JUST_SCHEDULED_BANNER);
                add(FutureDetailsSectionType.ECHECKIN_BANNER);
                add(FutureDetailsSectionType.USER_INITIATED_ARRIVAL);
                add(FutureDetailsSectionType.WAIT_LIST_OFFER);
                add(FutureDetailsSectionType.BARCODE);
                add(FutureDetailsSectionType.VIDEO_VISIT_QUEUE_TIME);
                add(FutureDetailsSectionType.TIME_AND_WAIT_LIST);
                add(FutureDetailsSectionType.PROVIDER_DEPARTMENT);
                add(FutureDetailsSectionType.CASES);
                add(FutureDetailsSectionType.GET_READY);
            }};
        }

        @NonNull
        public List<GetReadyItemType> getOrderedGetReadyItems() {
            return new ArrayList<GetReadyItemType>(){{
                add(GetReadyItemType.ECHECKIN);
                add(GetReadyItemType.HARDWARE_TEST);
                add(GetReadyItemType.CONFIRMATION);
                add(GetReadyItemType.COPAY);
                add(GetReadyItemType.QUESTIONNAIRES);
                add(GetReadyItemType.CUSTOM_FEATURES);
                add(GetReadyItemType.VISIT_GUIDE);
                add(GetReadyItemType.HELLO_PATIENT);
                add(GetReadyItemType.PATIENT_INSTRUCTIONS);
            }};
        }
    },
    /**
     * Only this configuration lists the INPATIENT section. Its get-ready items leave out
     * HARDWARE_TEST and HELLO_PATIENT, and it has no CANCELLED_INDICATOR or TIME_AND_WAIT_LIST
     * section.
     */
    INPATIENT {
        @NonNull
        public List<FutureDetailsSectionType> getOrderedFutureAppointmentDetailSections() {
            return new ArrayList<FutureDetailsSectionType>(){{
                add(FutureDetailsSectionType.HEADER);
                add(FutureDetailsSectionType.JUST_SCHEDULED_BANNER);
                add(FutureDetailsSectionType.BARCODE);
                add(FutureDetailsSectionType.INPATIENT);
                add(FutureDetailsSectionType.PROVIDER_DEPARTMENT);
                add(FutureDetailsSectionType.CASES);
                add(FutureDetailsSectionType.GET_READY);
            }};
        }

        @NonNull
        public List<GetReadyItemType> getOrderedGetReadyItems() {
            return new ArrayList<GetReadyItemType>(){{
                add(GetReadyItemType.ECHECKIN);
                add(GetReadyItemType.CONFIRMATION);
                add(GetReadyItemType.COPAY);
                add(GetReadyItemType.QUESTIONNAIRES);
                add(GetReadyItemType.CUSTOM_FEATURES);
                add(GetReadyItemType.VISIT_GUIDE);
                add(GetReadyItemType.PATIENT_INSTRUCTIONS);
            }};
        }
    },
    /**
     * Only this configuration lists COMPONENT_APPOINTMENTS among its sections and
     * COMPOSITE_INSTRUCTIONS among its get-ready items. It has no CASES section.
     */
    COMPOSITE {
        @NonNull
        public List<FutureDetailsSectionType> getOrderedFutureAppointmentDetailSections() {
            return new ArrayList<FutureDetailsSectionType>(){{
                add(FutureDetailsSectionType.CANCELLED_INDICATOR);
                add(FutureDetailsSectionType.HEADER);
                add(FutureDetailsSectionType.JUST_SCHEDULED_BANNER);
                add(FutureDetailsSectionType.BARCODE);
                add(FutureDetailsSectionType.TIME_AND_WAIT_LIST);
                add(FutureDetailsSectionType.PROVIDER_DEPARTMENT);
                add(FutureDetailsSectionType.COMPONENT_APPOINTMENTS);
                add(FutureDetailsSectionType.GET_READY);
            }};
        }

        @NonNull
        public List<GetReadyItemType> getOrderedGetReadyItems() {
            return new ArrayList<GetReadyItemType>(){{
                add(GetReadyItemType.ECHECKIN);
                add(GetReadyItemType.CONFIRMATION);
                add(GetReadyItemType.COPAY);
                add(GetReadyItemType.QUESTIONNAIRES);
                add(GetReadyItemType.CUSTOM_FEATURES);
                add(GetReadyItemType.VISIT_GUIDE);
                add(GetReadyItemType.HELLO_PATIENT);
                add(GetReadyItemType.COMPOSITE_INSTRUCTIONS);
            }};
        }
    },
    /**
     * This configuration has no GET_READY section, and its get-ready list is empty to match.
     */
    EMERGENCY {
        @NonNull
        public List<FutureDetailsSectionType> getOrderedFutureAppointmentDetailSections() {
            return new ArrayList<FutureDetailsSectionType>(){{
                add(FutureDetailsSectionType.HEADER);
                add(FutureDetailsSectionType.JUST_SCHEDULED_BANNER);
                add(FutureDetailsSectionType.BARCODE);
                add(FutureDetailsSectionType.TIME_AND_WAIT_LIST);
                add(FutureDetailsSectionType.PROVIDER_DEPARTMENT);
            }};
        }

        @NonNull
        public List<GetReadyItemType> getOrderedGetReadyItems() {
            // The anonymous subclass has no initializer block, so the list is empty and any loop
            // over get-ready items for this configuration renders nothing.
            return new ArrayList<GetReadyItemType>(){};
        }
    },
    /**
     * Here GET_READY comes before PROVIDER_DEPARTMENT, while REGULAR, INPATIENT and COMPOSITE put
     * it last. QUESTIONNAIRES also comes ahead of COPAY among the get-ready items.
     */
    INPROGRESSEMERGENCY {
        @NonNull
        public List<FutureDetailsSectionType> getOrderedFutureAppointmentDetailSections() {
            return new ArrayList<FutureDetailsSectionType>(){{
                add(FutureDetailsSectionType.HEADER);
                add(FutureDetailsSectionType.BARCODE);
                add(FutureDetailsSectionType.GET_READY);
                add(FutureDetailsSectionType.PROVIDER_DEPARTMENT);
            }};
        }

        @NonNull
        public List<GetReadyItemType> getOrderedGetReadyItems() {
            return new ArrayList<GetReadyItemType>(){{
                add(GetReadyItemType.ECHECKIN);
                add(GetReadyItemType.QUESTIONNAIRES);
                add(GetReadyItemType.COPAY);
                add(GetReadyItemType.VISIT_GUIDE);
            }};
        }
    },
    /**
     * GET_READY is second here, right after HEADER, and CANCELLED_INDICATOR follows it instead of
     * leading the page as it does in REGULAR and COMPOSITE.
     */
    EVISIT {
        @NonNull
        public List<FutureDetailsSectionType> getOrderedFutureAppointmentDetailSections() {
            return new ArrayList<FutureDetailsSectionType>() {{
                add(FutureDetailsSectionType.HEADER);
                add(FutureDetailsSectionType.GET_READY);
                add(FutureDetailsSectionType.CANCELLED_INDICATOR);
                add(FutureDetailsSectionType.TIME_AND_WAIT_LIST);
                add(FutureDetailsSectionType.PROVIDER_DEPARTMENT);
            }};
        }

        @NonNull
        public List<GetReadyItemType> getOrderedGetReadyItems() {
            return new ArrayList<GetReadyItemType>(){{
                add(GetReadyItemType.ECHECKIN);
                add(GetReadyItemType.COPAY);
                add(GetReadyItemType.CUSTOM_FEATURES);
                add(GetReadyItemType.PATIENT_INSTRUCTIONS);
            }};
        }
    };

    @NonNull
    public abstract List<FutureDetailsSectionType> getOrderedFutureAppointmentDetailSections();
    @NonNull
    public abstract List<GetReadyItemType> getOrderedGetReadyItems();

    /**
     * The while-you-wait items, in display order. They are offered once the patient can be
     * waiting for the visit, so not for an emergency visit that has not started nor for an eVisit.
     */
    @NonNull
    public List<WhileYouWaitItemType> getOrderedWhileYouWaitItems() {
        List<WhileYouWaitItemType> items = new ArrayList<>();
        // Identity comparison is enough because enum constants are singletons. For example,
        // INPATIENT and INPROGRESSEMERGENCY yield [CUSTOM_FEATURES], while EMERGENCY and EVISIT
        // yield an empty list.
        if (this != EMERGENCY && this != EVISIT) {
            items.add(WhileYouWaitItemType.CUSTOM_FEATURES);
        }
        return items;
    }

    /**
     * Given an appointment, returns the display configuration that should be used when presenting
     * the future appointment details page.
     */
    public static AppointmentDisplayConfiguration displayConfigurationForAppointment(@NonNull Appointment appointment) {
        // The checks run in order and the first match wins. An appointment with component
        // appointments that is also an ED visit gets COMPOSITE, and an upcoming admission that
        // also has an eVisit gets INPATIENT.
        if (appointment.hasComponentAppointments()) {
            return COMPOSITE;
        }
        if (appointment.isEDVisit()) {
            // An ED visit splits on whether it is in progress: in progress gives
            // INPROGRESSEMERGENCY, otherwise EMERGENCY.
            if (appointment.isInProgress()) {
                return INPROGRESSEMERGENCY;
            }else {
                return EMERGENCY;
            }
        }
        if (appointment.isUpcomingAdmissionType()) {
            return INPATIENT;
        }
        if (appointment.hasEVisit()) {
            return EVISIT;
        }
        return REGULAR;
    }
}
