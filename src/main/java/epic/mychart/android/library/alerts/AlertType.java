/*
 * Maps each kind of alert, identified both by an integer ID and by a lowercase string key, to the
 * alert model built for it. Each constant overrides createAlert to wrap a DummyAlert source in its
 * own AbstractAlert subclass. A caller resolves a type with fromInt or fromString, both of which
 * return NONE when nothing matches, and then calls createAlert on the result. Constants with
 * negative IDs are app-internal, and their createAlert throws UnsupportedOperationException,
 * naming the AlertFactory method to use instead.
 */
package epic.mychart.android.library.alerts;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.alerts.models.AbstractAlert;
import epic.mychart.android.library.alerts.models.BillingAutopayErrorsAlert;
import epic.mychart.android.library.alerts.models.BillingBalanceDueAlert;
import epic.mychart.android.library.alerts.models.DummyAlert;
import epic.mychart.android.library.alerts.models.FastPassOfferAlert;
import epic.mychart.android.library.alerts.models.RxRefillsDeliveredAlert;
import epic.mychart.android.library.alerts.models.RxRefillsDueAlert;
import epic.mychart.android.library.alerts.models.RxRefillsReadyAlert;
import epic.mychart.android.library.alerts.models.RxRefillsReadyForPickupAlert;
import epic.mychart.android.library.alerts.models.FastPassOfferExpiredAlert;
import epic.mychart.android.library.alerts.models.TicketSchedulingAlert;
import epic.mychart.android.library.alerts.models.HealthRemindersAlert;
import epic.mychart.android.library.alerts.models.TelemedicineAlert;
import epic.mychart.android.library.alerts.models.InpatientLabsAlert;
import epic.mychart.android.library.alerts.models.ToDoChangeTaskAlert;
import epic.mychart.android.library.alerts.models.ResearchStudiesAlert;
import epic.mychart.android.library.alerts.models.TodoTasksAlert;
import epic.mychart.android.library.alerts.models.BlankAlert;
import epic.mychart.android.library.alerts.models.NewBillingLetterAlert;
import epic.mychart.android.library.alerts.models.UpcomingAppointmentAlert;
import epic.mychart.android.library.alerts.models.NewBillingStatementAlert;
import epic.mychart.android.library.alerts.models.UpdateNotificationPreferencesAlert;
import epic.mychart.android.library.alerts.models.NewCommunityConnectionAlert;
import epic.mychart.android.library.alerts.models.VisitSummaryAlert;
import epic.mychart.android.library.alerts.models.NewEstimatesAlert;
import epic.mychart.android.library.alerts.models.NewFinancialAssistanceLettersAlert;
import epic.mychart.android.library.alerts.models.NewInsuranceInvoicesAlert;
import epic.mychart.android.library.alerts.models.LettersAlert;
import epic.mychart.android.library.alerts.models.NewMessagesAlert;
import epic.mychart.android.library.alerts.models.ReleasedDocumentAlert;
import epic.mychart.android.library.alerts.models.NoEmailOnFileAlert;
import epic.mychart.android.library.alerts.models.OutpatientLabsAlert;
import epic.mychart.android.library.alerts.models.PaperlessSignupAlert;
import epic.mychart.android.library.alerts.models.PasswordExpireAlert;
import epic.mychart.android.library.alerts.models.QuestionnaireRemindersAlert;
import epic.mychart.android.library.utilities.TextUtil;

/**
 * Represents the type of an {@link AbstractAlert}
 */
public enum AlertType {
    /**
     * IDs are not contiguous (1, 2, 3, then 20). fromInt matches exact values only, so 4 resolves
     * to NONE. Both lookups return the first constant in declaration order whose ID or key
     * matches, so any new constant needs an ID and a key not used by another constant.
     */
    PASSWORD_EXPIRE(1, "passwordexpire") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            // Only some alert constructors take the Context: password expire, appointments,
            // telemedicine, recent encounter, the three lab types, billing statement and community
            // connection. createAlert receives a Context in every case, so the signature is the
            // same for every constant.
            return new PasswordExpireAlert(context, souceAlert);
        }
    },
    NO_EMAIL_ON_FILE(2, "emptyemail") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            return new NoEmailOnFileAlert(souceAlert);
        }
    },
    NEW_RELEASED_DOCUMENT(3, "newreleaseddocuments") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            return new ReleasedDocumentAlert(souceAlert);
        }
    },
    UPCOMING_APPOINTMENT(20, "upcomingappointments") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            return new UpcomingAppointmentAlert(context, souceAlert);
        }
    },
    TELEMEDICINE(21, "telemedicine") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            return new TelemedicineAlert(context, souceAlert);
        }
    },
    SCHEDULING_TICKET(23, "tickets") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            return new TicketSchedulingAlert(souceAlert);
        }
    },
    /**
     * The string keys do not follow the constant names; for example, "autowaitlist" belongs to
     * FAST_PASS_OFFER. fromString needs the key exactly as written here, apart from letter case
     * and surrounding whitespace.
     */
    FAST_PASS_OFFER(24, "autowaitlist") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            return new FastPassOfferAlert(souceAlert);
        }
    },
    /**
     * Some keys carry an "app_" prefix. fromString does not strip it, so "autowaitlistexpired" on
     * its own resolves to NONE.
     */
    FAST_PASS_OFFER_EXPIRED(25, "app_autowaitlistexpired") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            return new FastPassOfferExpiredAlert(souceAlert);
        }
    },
    RECENT_ENCOUNTER(26, "recentencounter") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            return new VisitSummaryAlert(context, souceAlert);
        }
    },
    NEW_MESSAGE(40, "newmessages") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            return new NewMessagesAlert(souceAlert);
        }
    },
    NEW_LETTER(41, "newletters") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            return new LettersAlert(souceAlert);
        }
    },
    NEW_LABS(60, "newlabs") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            return new OutpatientLabsAlert(context, souceAlert);
        }
    },
    /**
     * Both outpatient and general lab types produce the same OutpatientLabsAlert; only inpatient labs use a
     * separate class.
     */
    NEW_OUTPATIENT_LAB(61, "newoplabs") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            return new OutpatientLabsAlert(context, souceAlert);
        }
    },
    NEW_INPATIENT_LAB(62, "newiplabs") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            return new InpatientLabsAlert(context, souceAlert);
        }
    },
    RX_REFILL_READY(80, "prescriptionsready") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            return new RxRefillsReadyAlert(souceAlert);
        }
    },
    RX_REFILL_READY_FOR_PICKUP(81, "app_prescriptionreadyforpickup") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            return new RxRefillsReadyForPickupAlert(souceAlert);
        }
    },
    RX_REFILL_DELIVERED(82, "app_prescriptiondelivered") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            return new RxRefillsDeliveredAlert(souceAlert);
        }
    },
    RX_REFILL_DUE(83, "prescriptionrenewal") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            return new RxRefillsDueAlert(souceAlert);
        }
    },
    HEALTH_REMINDERS(100, "healthreminders") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            return new HealthRemindersAlert(souceAlert);
        }
    },
    PAPERLESS_SIGNUP(120, "paperlesssignup") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            return new PaperlessSignupAlert(souceAlert);
        }
    },
    BILLING_BALANCE_DUE(121, "balancedue") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            return new BillingBalanceDueAlert(souceAlert);
        }
    },
    BILLING_AUTOPAY_ERROR(122, "autopaycreditcardproblem") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            return new BillingAutopayErrorsAlert(souceAlert);
        }
    },
    NEW_BILLING_STATEMENT(123, "newstatements") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            return new NewBillingStatementAlert(context, souceAlert);
        }
    },
    NEW_BILLING_LETTER(124, "newbillingletters") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            return new NewBillingLetterAlert(souceAlert);
        }
    },
    NEW_INSURANCE_INVOICE(125, "newinsuranceinvoice") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            return new NewInsuranceInvoicesAlert(souceAlert);
        }
    },
    QUESTIONNAIRE_REMINDER(140, "questionnaires") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            return new QuestionnaireRemindersAlert(souceAlert);
        }
    },
    JOIN_RESEARCH_STUDY(160, "research") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            return new ResearchStudiesAlert(souceAlert);
        }
    },
    UPDATE_NOTIFICATION_PREFERENCES(180, "notificationreview") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            return new UpdateNotificationPreferencesAlert(souceAlert);
        }
    },
    NEW_ESTIMATES(190, "newestimate") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            return new NewEstimatesAlert(souceAlert);
        }
    },
    NEW_FINANCIAL_ASSISTANCE_LETTER(200, "newfaletters") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            return new NewFinancialAssistanceLettersAlert(souceAlert);
        }
    },
    TODO_TASKS(2000, "todotasks") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            return new TodoTasksAlert(souceAlert);
        }
    },
    TODO_CHANGE_TASKS(2001, "todochangetasks") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            return new ToDoChangeTaskAlert(souceAlert);
        }
    },
    NEW_COMMUNITY_CONNECTION(3000, "happy2g") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert sourceAlert) {
            return new NewCommunityConnectionAlert(context, sourceAlert);
        }
    },
    /*
        The below types are for internal types of Alerts to help differentiate them outside
            of the enumerated types above. These must be negative values
     */
    PUSH_NOTIFICATION_REGISTRATION(-10, "push_notification_registration") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            // Internal types can still be reached through the lookups: fromInt(-10) or
            // fromString("push_notification_registration") returns this constant. A caller that
            // resolves a type from data and calls createAlert without checking for a negative ID
            // therefore gets this exception.
            throw new UnsupportedOperationException("Invalid call, use AlertFactory.makePushNotificationRegistrationAlert");
        }
    },
    PROXY_ACCESS_EXPIRATION(-11, "proxy_access_expiration") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            // Same rule as above: fromInt(-11) resolves here, and createAlert on the result throws
            // instead of building an alert.
            throw new UnsupportedOperationException("Invalid call, use AlertFactory.makeAccessExpirationAlert");
        }
    },
    WEB_ONLY(-12, "web_only") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            // fromString("WEB_ONLY") resolves here because input is trimmed and lowercased to
            // "web_only", so this key can be matched from outside data as well.
            throw new UnsupportedOperationException("Invalid call, use AlertFactory.makeJumpToWebAlert");
        }
    },
    NEW_FEATURE(-13, "newfeature") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert souceAlert) {
            // Unlike the other internal keys, this key has no underscore; it still resolves only
            // from "newfeature" after normalization.
            throw new UnsupportedOperationException("Invalid call, use AlertFactory.makeNewFeatureAlert");
        }
    },
    /**
     * NONE is the fallback for both lookups. fromInt(-1) reaches it by a direct match. fromString
     * reaches it only through its early return or its final fallback, because blank input never
     * gets to the loop and trimmed non-blank input can never equal the empty key.
     */
    NONE(-1, "") {
        @Override
        public AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert sourceAlert) {
            // NONE returns a BlankAlert rather than throwing, so an unrecognized ID or key still
            // yields an alert object.
            return new BlankAlert(sourceAlert);
        }
    };

    /**
     * These two fields are set once by the constructor and are also exposed through getTypeInt and
     * getTypeString, which the lookups use.
     */
    public final int _typeInt;
    public final String _typeString;

    /**
     * Get the {@link epic.mychart.android.library.alerts.models.AbstractAlert} subclass associated with a certain {@link AlertType}.
     * @param context context for creating subclass.
     * @param sourceAlert the source alert.
     * @return a subclass of {@link epic.mychart.android.library.alerts.models.AbstractAlert}.
     */
    @Nullable
    public abstract AbstractAlert createAlert(@NonNull Context context, @NonNull DummyAlert sourceAlert);

    /**
     * Get an AlertType from an integer value.
     */
    public static AlertType fromInt(int typeInt) {
        // This is a linear scan over values(), which returns a fresh array on each call. Because
        // the listed IDs are unique, at most one constant matches.
        for (AlertType alertType : AlertType.values()) {
            if (alertType.getTypeInt() == typeInt) return alertType;
        }

        // Any ID not listed, such as 0 or 4, yields NONE rather than null, so the result can be
        // used without a null check.
        return NONE;
    }

    /**
     * Get an AlertType from a string value.
     */
    public static AlertType fromString(String typeString) {
        // Null, empty or whitespace-only input returns NONE here, before trim, so trim is never
        // called on null.
        if (StringUtils.isNullOrWhiteSpace(typeString)) {
            return NONE;
        }
        // The trimmed value passes through TextUtil.toLowerCaseUs before comparison. Every key
        // here is lowercase, so " NewMessages " matches NEW_MESSAGE only once that call lowercases
        // it.
        typeString = TextUtil.toLowerCaseUs(typeString.trim());

        for (AlertType alertType : AlertType.values()) {
            // equals is case-sensitive, so the normalization above is what lets differently cased
            // input match.
            if (alertType.getTypeString().equals(typeString)) {
                return alertType;
            }
        }

        // A non-blank key that matches no constant, such as "unknown", falls back to NONE.
        return NONE;
    }

    /**
     * Get the alert type ID.
     */
    public int getTypeInt() {
        return _typeInt;
    }

    /**
     * Get the alert type string.
     */
    @NonNull
    public String getTypeString() {
        // The result is never null, because every constant passes a string literal; NONE passes
        // the empty string.
        return _typeString;
    }

    /**
     * Private Constructor
     */
    AlertType(int typeInt, String typeString) {
        // Enum constructors are implicitly private, so the constants above are the only instances
        // and their IDs and keys are fixed when the enum is loaded.
        _typeInt = typeInt;
        _typeString = typeString;
    }
}
