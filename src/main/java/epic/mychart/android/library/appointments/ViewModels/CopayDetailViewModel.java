/*
 * Builds the title, description and action button for the copay cell of a future appointment. It
 * handles either one appointment's copay or a group whose component copays are totalled by
 * CopaySummary. A single copay goes to one of three builders, chosen by whether it is paid,
 * authorized or still due. Most texts are providers that are only resolved into strings once a
 * Context is supplied. Static checks such as shouldShowCopay and hasCopayInGroup decide whether
 * the cell has anything to show. openPaymentTypesNavigation uses the stored appointment and the
 * navigator from setTarget to open either one copay or the list of copay appointments.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.locales.FormatterUtil;
import com.brivitra.patientengagement.core.locales.Region;
import com.brivitra.patientengagement.core.utilities.ListUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.Copay;
import epic.mychart.android.library.billing.BillingUtils;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.DisplayText.CharSequenceText;
import epic.mychart.android.library.customobjects.DisplayText.FormattedText;
import epic.mychart.android.library.customobjects.DisplayText.StringProviderText;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.webapp.WebAppHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A CopayDetailViewModel represents the copay details cell of a future appointment.
 */
public class CopayDetailViewModel extends FutureDetailItemViewModel implements ItemViewModel {
    /**
     * Used to denote the expected title type.  If set to VISIT_AGNOSTIC, see {@link #setAppointmentWithType(Appointment appointment, TitleType titleType)}
     */
    public enum TitleType {
        /**
         * VISIT_TITLE and VISIT_TITLE_WITH_COPAY_CONTEXT put a visit title in the primary text and
         * fold the amount and status lines into the secondary text. VISIT_AGNOSTIC puts the amount
         * or plan title directly in the primary text.
         */
        VISIT_AGNOSTIC, VISIT_TITLE, VISIT_TITLE_WITH_COPAY_CONTEXT
    }

    /**
     * Holds the last appointment given to setAppointment or setAppointmentWithType. When a group
     * has exactly one showing copay, setAppointment passes that component to
     * setAppointmentWithType, and this field then holds the component rather than the group.
     */
    private Appointment appointment;
    /**
     * Stays null until setTarget receives a CopayNavigator; openPaymentTypesNavigation does
     * nothing while it is null.
     */
    private CopayNavigator navigator;

    /**
     * Both callbacks receive an appointment: the single copay appointment to open, or the group
     * parent whose copay components should be listed.
     */
    public interface CopayNavigator {
        /**
         * Pushes a view to display more details about the copay for the appointment
         * @param appointment Appointment
         */
        void navigateToCopayAppointment(Appointment appointment);

        /**
         * Pushes a view to display the list of copay appointments
         * @param appointment Appointment
         */
        void showCopayAppointmentList(Appointment appointment);
    }

    @Override
    public void setTarget(Object navigator) {
        // Objects that do not implement CopayNavigator are ignored, so any navigator set earlier
        // stays in place.
        if (navigator instanceof CopayNavigator) {
            this.navigator = (CopayNavigator) navigator;
        }
    }

    /**
     * Create a blank copay details viewmodel.  A call to {@link #setAppointment(Appointment appointment)} should be made before the viewmodel is used.
     */
    public CopayDetailViewModel() {
    }

    /**
     * Creates a copay viewmodel based on an appointment.
     * @param appointment Appointment
     */
    public CopayDetailViewModel(Appointment appointment) {
        // Defaults to VISIT_TITLE; the appointment must be non-null because setAppointmentWithType
        // reads its copay straight away.
        setAppointmentWithType(appointment, TitleType.VISIT_TITLE);
    }

    /**
     * Builds a fresh CopaySummary when the button is tapped rather than reusing one, so counts
     * reflect the appointment's current copay state. One showing copay opens that copay directly.
     * More than one opens the list for the parent. Zero showing copays, or a missing appointment
     * or navigator, does nothing.
     */
    public void openPaymentTypesNavigation() {
        if (appointment != null && navigator != null) {
            if (appointment.hasComponentAppointments()) {
                CopaySummary summary = new CopaySummary(appointment);
                // Example: a group of three components where only one passes shouldShowCopay
                // yields a list of size one, so the user goes straight to that component's copay.
                if (CopaySummary.getAppointmentsOf(summary).size() == 1) {
                    Appointment copayAppointment = CopaySummary.getAppointmentsOf(summary).get(0);
                    Copay copay = copayAppointment.getCopay();
                    // Double check that we're allowed to pay Copay
                    if (copay == null || !hasCopayPaymentAccess(copay)) { return; }
                    navigator.navigateToCopayAppointment(copayAppointment);
                } else if (CopaySummary.getAppointmentsOf(summary).size() > 1) {
                    // The list branch makes no access check of its own; the per-copay check is
                    // left to whatever screen the navigator opens.
                    navigator.showCopayAppointmentList(appointment);
                }
            } else {
                if (appointment != null && appointment.getCopay() != null) {
                    Copay copay = appointment.getCopay();
                    // A non-group appointment is opened only when it has a copay that the active
                    // person may pay.
                    if (copay == null || !hasCopayPaymentAccess(copay)) { return; }
                    navigator.navigateToCopayAppointment(appointment);
                }
            }
        }
    }

    @Override
    public void update(AppointmentFlagsViewModel event) {
        // Takes the same branch as hasCopayActions, so a cell that passed that check is filled by
        // the matching setter. Non-group appointments use VISIT_AGNOSTIC, so the amount text
        // becomes the primary title.
        if (event.appointment.hasComponentAppointments()) {
            setAppointment(event.appointment);
        } else {
            setAppointmentWithType(event.appointment, TitleType.VISIT_AGNOSTIC);
        }
    }

    /**
     * Use when determining copays across the component appointments of an appointment
     * @param appointment The appointment that should be set
     */
    public void setAppointment(Appointment appointment) {
        this.appointment = appointment;
        // reset and finishLoading run before the early return, so a group without any showing
        // copay is left in the reset, finished state rather than a loading one.
        reset();
        finishLoading();
        // Returns false for external appointments and for groups with no component that passes
        // shouldShowCopay.
        if (!hasCopayInGroup(appointment)) {
            return;
        }
        CopaySummary summary = new CopaySummary(appointment);

        if(CopaySummary.getAppointmentsOf(summary).size() == 1) {
            // A lone copay gets the single-copay layout, with a title naming the visit, instead of
            // aggregate totals.
            setAppointmentWithType(CopaySummary.getAppointmentsOf(summary).get(0), TitleType.VISIT_TITLE_WITH_COPAY_CONTEXT);
            return;
        }

        // Totals come from the summary. For example, two unpaid components with prepays of 20 and
        // 15 give an amount due of 35.
        final String amountDueFormatted = FormatterUtil.getFormattedCurrency(summary.getAmountDue());
        final String amountPaidFormatted = FormatterUtil.getFormattedCurrency(summary.getPaidAmount());

        // Resolve payment button
        int iconRes = LocaleUtil.getCurrentPELocale().getRegion() == Region.getUnitedStates() ? R.drawable.wp_icon_pay_copay : R.drawable.wp_icon_pay_copay_world;
        // Both buttons are built up front, but each branch installs at most one of them, and the
        // paid-only and plan-only branches install none.
        IconTextButtonViewModel paymentButton = new IconTextButtonViewModel(
                new FormattedText(R.string.wp_future_appointment_pay_copay_button_title),
                iconRes);

        // Resolve details button
        IconTextButtonViewModel detailsButton = new IconTextButtonViewModel(
                new FormattedText(R.string.wp_generic_button_title_more_details),
                R.drawable.wp_icon_more_info);

        // Unpaid options
        if (summary.getUnpaidCount() > 0) {
            restoreState();
            FormattedText detailsText = new FormattedText(R.string.wp_future_appointment_payment_amount_due_title, amountDueFormatted);
            setPrimaryText(detailsText);

            // Resolved later with a Context. The autopay line is appended when any counted copay
            // is autopay eligible.
            StringProviderText.StringProvider secondaryTextProvider = new StringProviderText.StringProvider() {
                @Override
                public String provide(Context context) {
                    StringBuilder sb = new StringBuilder(context.getString(R.string.wp_future_appointment_copay_paid_details, amountPaidFormatted));
                    if (summary.isAutopayEligible()) {
                        sb.append("\n");
                        sb.append(context.getString(R.string.wp_future_appointment_visit_autopay_eligible_message));
                    }
                    return sb.toString();
                }
            };
            setSecondaryText(new StringProviderText(secondaryTextProvider));

            // Resolve button
            if (summary.canPayCopay()) {
                setButton(paymentButton);
            } else {
                setButton(detailsButton);
            }
            // Paid options
        } else if (summary.getPrepayCount() > 0 && summary.getPlanCount() > 0) {
            DisplayText primaryText = new FormattedText(R.string.wp_future_appointment_payment_made_title, amountPaidFormatted);
            setPrimaryText(primaryText);
            // Resolve button
            setButton(detailsButton);
        } else if (summary.getPrepayCount() > 0) {
            DisplayText primaryText = new FormattedText(R.string.wp_future_appointment_payment_made_title, amountPaidFormatted);
            setPrimaryText(primaryText);
            // Every counted copay is paid, so the cell is marked complete and has no button.
            completeAction();
        }  else if (summary.getPlanCount() > 0) {
            DisplayText primaryText = new FormattedText(R.string.wp_future_appointment_payment_made_title, amountPaidFormatted);
            setPrimaryText(primaryText);
            // Every counted copay is authorized, so the total is followed by the authorized detail
            // message.
            setSecondaryText(new FormattedText(R.string.wp_future_appointment_copay_authorized_detail_message));
            completeAction();
        } else {
            // Reached only when no component fell into any category; the cell keeps reset texts
            // with restoreState applied.
            restoreState();
        }

    }

    /**
     * Picks the remainder message for someone on a payment plan who has already paid a positive
     * amount, with PB and HB variants and a generic fallback. It is used only by the
     * VISIT_AGNOSTIC branch of addCopayVisitItems.
     */
    private int getPrepayPaymentPlanRemainderMessage(Copay.BillingSystem system) {
        switch (system) {
            case PB:
                return R.string.wp_future_appointment_prepay_on_pb_payment_plan_remainder_message;
            case HB:
                return R.string.wp_future_appointment_prepay_on_hb_payment_plan_remainder_message;
            default:
                return R.string.wp_future_appointment_prepay_on_payment_plan_remainder_message;
        }
    }

    /**
     * Use to determine copay of an appointment
     * @param appointment The appointment whose copay will be returned
     * @param titleType The type of title that should be used
     */
    public void setAppointmentWithType(Appointment appointment, TitleType titleType) {
        // Must receive a non-null appointment. reset and finishLoading run before the visibility
        // check, so a hidden copay leaves an empty, finished cell.
        this.appointment = appointment;
        reset();
        finishLoading();
        Copay copay = appointment.getCopay();
        if (!shouldShowCopay(appointment) || copay == null) {
            return;
        }
        // isPaid is checked before isAuthorized, so a copay reporting both is laid out as paid.
        if (copay.isPaid()) {
            addCopayVisitItems(appointment, copay, titleType);
        } else if (copay.isAuthorized()) {
            addAuthorizedCopayItems(appointment, copay, titleType);
        } else {
            addCopayPrepayItems(appointment, copay, titleType);
        }
    }

    /**
     * Check if a copay event is valid for future appointments.
     * @param event The copay event.
     * @return True if there are copay requirements; false otherwise.
     */
    public static boolean hasCopayActions(AppointmentFlagsViewModel event) {
        // Acts as the gate for whether the cell is needed. It mirrors update's branching so that
        // the check and the rendering agree for groups and single appointments.
        if (event.appointment.hasComponentAppointments()) {
            return hasCopayInGroup(event.appointment);
        }
        return shouldShowCopay(event.appointment);
    }

    /**
     * Check if any of the appointment's component appointments have any copay actions.
     * @param appointment The appointment.
     * @return True if any of the component appointments have copay actions; false otherwise.
     */
    public static boolean hasCopayInGroup(Appointment appointment) {
        // External appointments never count. The loop stops at the first showing component, and an
        // empty component list yields false.
        if (appointment.isExternal()) { return false; }
        // determine if there is at least one copay to display
        for (Appointment component : appointment.getComponentAppointments()) {
            if (shouldShowCopay(component)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if this appointment should show copay in case it's an eCheckin appointment.
     * @param appointment The appointment to check
     * @return True if this appointment should show copay; false otherwise.
     */
    public static boolean shouldShowCopay(Appointment appointment) {
        // Checks run in order: external, missing copay or shared copay group hide it first. Next
        // comes the external billing path. Then comes the eCheck-In gate, and last the plain
        // amount rule.
        if (appointment.isExternal()) { return false; }
        Copay copay = appointment.getCopay();
        if (copay == null) {
            return false;
        }
        if (isSharedCopayGroup(appointment)) {
            return false;
        }

        // This block comes before the eCheck-In gate, so when the feature and mobile-optimized web
        // are both on, any positive amount, autopay eligibility or sign-up, or payment plan state
        // shows the copay whatever the eCheck-In status is.
        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.EXTERNALBILLINGPAGE) && WebAppHelper.isMobileOptimizedWebEnabled()) {
            // This path is used with the external billing page
            if (isPositiveAmount(copay.getAmount()) ||
                    isPositiveAmount(copay.getAmountPaid()) ||
                    isPositiveAmount(copay.getPrepayAmount())) {
                return true;
            }
            if (copay.getVisitAutoPay() != null &&
                    (copay.getVisitAutoPay().isEligible() || copay.getVisitAutoPay().isSignedUp())) {
                return true;
            }
            if (copay.isMayOfferPaymentPlan() || copay.isOnPaymentPlan()) {
                return true;
            }
        }

        // On-site copays should not show while eCheck-In is available and its status is anything except "completed"
        if (AppointmentDisplayManager.isEcheckinAvailable(appointment) &&
                appointment.getECheckInStatus() != Appointment.ECheckInStatus.Completed) {
            return false;
        }

        // Without the external billing path, a positive prepay hides the copay. For example,
        // prepay null with amount 30 gives true, while prepay 10 with amount 30 gives false.
        BigDecimal prepayAmount = copay.getPrepayAmount();
        return (!isPositiveAmount(prepayAmount)) &&
            (isPositiveAmount(copay.getAmount()) || isPositiveAmount(copay.getAmountPaid()));
    }

    private static boolean hasCopayPaymentAccess(Copay copay) {
        // All three must hold: BillingUtils reports billing unavailable, the copay has payment
        // enabled, and the active person has the COPAYPAY security point.
        return !BillingUtils.isBillingAvailable() &&
            copay.isEnablePayment() && MyChartPerson.hasSecurityPoint("COPAYPAY", ProxyUser.getActivePerson());
    }

    private static boolean isPositiveAmount(BigDecimal test) {
        // Null, zero and negative values give false; compareTo ignores scale, so 0.00 also counts
        // as not positive.
        return test == null? false : test.compareTo(BigDecimal.ZERO) > 0;
    }

    public static boolean canPayCopay(Copay copay) {
        // Public wrapper that CopaySummary uses to decide its canPayCopay flag.
        return hasCopayPaymentAccess(copay);
    }

    public static boolean isAmountPositive(BigDecimal test) {
        // Public wrapper that CopaySummary uses when adding prepay, amount and paid values.
        return isPositiveAmount(test);
    }

    /**
     * Picks the on-payment-plan message by billing system, with PB and HB variants and a generic
     * fallback for any other system.
     */
    private int getPrepayPaymentPlanMessage(Copay.BillingSystem system) {
        switch (system) {
            case PB:
                return R.string.wp_future_appointment_prepay_on_pb_payment_plan_message;
            case HB:
                return R.string.wp_future_appointment_prepay_on_hb_payment_plan_message;
            default:
                return R.string.wp_future_appointment_prepay_on_payment_plan_message;
        }
    }

    private void addCopayVisitItems(Appointment appointment, Copay copay, TitleType titleType) {
        // Handles a paid copay. completeAction is always called first, and restoreState follows
        // when autopay is offered but not taken or a payment plan may be offered, so those cases
        // end with restoreState as the last call.
        completeAction();
        // The paid amount, not the billed amount, drives every text built below.
        BigDecimal amount = copay.getAmountPaid();
        boolean isEligible = false;
        boolean isSignedUp = false;
        // With no visit autopay data, both flags stay false and the status falls through to the
        // payment plan checks.
        if (copay.getVisitAutoPay() != null) {
            isEligible = copay.getVisitAutoPay().isEligible();
            isSignedUp = copay.getVisitAutoPay().isSignedUp();
        }
        if (isEligible && !isSignedUp) {
            restoreState();
        }
        // A possible payment plan also installs the pay button, even though the copay is already
        // paid.
        if (copay.isMayOfferPaymentPlan()) {
            restoreState();
            // Resolve button
            int iconRes = LocaleUtil.getCurrentPELocale().getRegion() == Region.getUnitedStates() ?
                    R.drawable.wp_icon_pay_copay :
                    R.drawable.wp_icon_pay_copay_world;
            setButton(new IconTextButtonViewModel(new FormattedText(R.string.wp_future_appointment_pay_copay_button_title), iconRes));
        }
        // primaryText and secondaryText are only used by the VISIT_AGNOSTIC branch; the titled
        // branches set their own texts.
        DisplayText primaryText = null;
        DisplayText secondaryText = null;
        if (amount != null) {
            primaryText = new FormattedText(R.string.wp_future_appointment_payment_made_title, FormatterUtil.getFormattedCurrency(amount));
        }
        if (titleType == TitleType.VISIT_TITLE) {
            // The primary text is the visit type display, and the paid amount moves into the
            // lazily built secondary text.
            setPrimaryText(appointment.getTypeDisplay());
            final boolean isSignedUpFinal = isSignedUp;
            final boolean isEligibleFinal = isEligible;
            StringProviderText.StringProvider secondaryTextProvider = new StringProviderText.StringProvider() {
                @Override
                public String provide(Context context) {
                    StringBuilder sb = new StringBuilder("");
                    // A null amount adds no first line. If the copay is on a plan and the amount
                    // is zero or less, the plan title replaces the paid line; for example, 0.00 on
                    // a plan shows the plan title rather than a zero payment.
                    if (amount != null) {
                        if (copay.isOnPaymentPlan() && !isPositiveAmount(amount)) {
                            sb.append(context.getString(R.string.wp_future_appointment_payment_plan_title));
                        } else {
                            sb.append(context.getString(R.string.wp_future_appointment_payment_made_title, FormatterUtil.getFormattedCurrency(amount)));
                        }
                    }
                    // At most one status line is added, with priority signed up, then eligible,
                    // then on plan, then plan offer. A newline is added only when text already
                    // exists, so there is no leading blank line.
                    if (isSignedUpFinal) {
                        if (sb.length() != 0) {
                            sb.append("\n");
                        }
                        sb.append(context.getString(R.string.wp_future_appointment_visit_autopay_signed_up_message));
                    } else if (isEligibleFinal) {
                        if (sb.length() != 0) {
                            sb.append("\n");
                        }
                        sb.append(context.getString(R.string.wp_future_appointment_visit_autopay_eligible_message));
                    } else if (copay.isOnPaymentPlan()) {
                        if (sb.length() != 0) {
                            sb.append("\n");
                        }
                        sb.append(context.getString(getPrepayPaymentPlanMessage(copay.getBillingSystem())));
                    } else if (copay.isMayOfferPaymentPlan()) {
                        if (sb.length() != 0) {
                            sb.append("\n");
                        }
                        sb.append(context.getString(R.string.wp_future_appointment_payment_plan_offer_message));
                    }
                    return sb.toString();
                }
            };
            setSecondaryText(new StringProviderText(secondaryTextProvider));
        } else if (titleType == TitleType.VISIT_TITLE_WITH_COPAY_CONTEXT) {
            // Resolve contexty title
            StringProviderText.StringProvider titleTextProvider = new StringProviderText.StringProvider() {
                @Override
                public String provide(Context context) {
                    // Same secondary text as VISIT_TITLE, but the title is the payment title
                    // formatted around the appointment's type title.
                    return context.getString(R.string.wp_appointment_payment_title_with_visit_title, appointment.getTypeTitle(context));
                }
            };
            setPrimaryText(new StringProviderText(titleTextProvider));
            final boolean isSignedUpFinal = isSignedUp;
            final boolean isEligibleFinal = isEligible;
            StringProviderText.StringProvider secondaryTextProvider = new StringProviderText.StringProvider() {
                @Override
                public String provide(Context context) {
                    StringBuilder sb = new StringBuilder("");
                    if (amount != null) {
                        if (copay.isOnPaymentPlan() && !isPositiveAmount(amount)) {
                            sb.append(context.getString(R.string.wp_future_appointment_payment_plan_title));
                        } else {
                            sb.append(context.getString(R.string.wp_future_appointment_payment_made_title, FormatterUtil.getFormattedCurrency(amount)));
                        }
                    }
                    if (isSignedUpFinal) {
                        if (sb.length() != 0) {
                            sb.append("\n");
                        }
                        sb.append(context.getString(R.string.wp_future_appointment_visit_autopay_signed_up_message));
                    } else if (isEligibleFinal) {
                        if (sb.length() != 0) {
                            sb.append("\n");
                        }
                        sb.append(context.getString(R.string.wp_future_appointment_visit_autopay_eligible_message));
                    } else if (copay.isOnPaymentPlan()) {
                        if (sb.length() != 0) {
                            sb.append("\n");
                        }
                        sb.append(context.getString(getPrepayPaymentPlanMessage(copay.getBillingSystem())));
                    } else if (copay.isMayOfferPaymentPlan()) {
                        if (sb.length() != 0) {
                            sb.append("\n");
                        }
                        sb.append(context.getString(R.string.wp_future_appointment_payment_plan_offer_message));
                    }
                    return sb.toString();
                }
            };
            setSecondaryText(new StringProviderText(secondaryTextProvider));
        } else {
            // A single status message is chosen with the same priority as the titled variants. The
            // plan cases may replace the paid amount title.
            if (isSignedUp) {
                secondaryText = new FormattedText(R.string.wp_future_appointment_visit_autopay_signed_up_message);
            } else if (isEligible) {
                secondaryText = new FormattedText(R.string.wp_future_appointment_visit_autopay_eligible_message);
            } else if (copay.isOnPaymentPlan()) {
                // Example: on a plan with 40 paid, the title shows the payment made and the
                // remainder message follows. With nothing positive paid, the plan title and plan
                // message are shown instead.
                if (isPositiveAmount(amount)) {
                    secondaryText = new FormattedText(getPrepayPaymentPlanRemainderMessage(copay.getBillingSystem()));
                } else {
                    primaryText = new FormattedText(R.string.wp_future_appointment_payment_plan_title);
                    secondaryText = new FormattedText(getPrepayPaymentPlanMessage(copay.getBillingSystem()));
                }
            } else if (copay.isMayOfferPaymentPlan()) {
                primaryText = new FormattedText(R.string.wp_future_appointment_payment_plan_title);
                secondaryText = new FormattedText(R.string.wp_future_appointment_payment_plan_offer_message);
            }

            // The primary text may be null here when the amount paid is null and no plan branch
            // replaced it.
            setPrimaryText(primaryText);
            setSecondaryText(secondaryText);
        }
    }

    private void addAuthorizedCopayItems(Appointment appointment, Copay copay, TitleType titleType) {
        // Handles an authorized copay. completeAction runs first, and restoreState follows only
        // when autopay is offered but not taken.
        completeAction();
        boolean isEligible = false;
        boolean isSignedUp = false;
        if (copay.getVisitAutoPay() != null) {
            isEligible = copay.getVisitAutoPay().isEligible();
            isSignedUp = copay.getVisitAutoPay().isSignedUp();
        }
        if (isEligible && !isSignedUp) {
            restoreState();
        }
        final BigDecimal amountPaid = copay.getAmountPaid();
        final BigDecimal amountDue = copay.getAmount();
        String amountDisplayString = "";
        // With the external billing feature, a positive amount paid is shown; otherwise a positive
        // amount due is used. For example, with the feature on, paid 0 and due 20, the amount 20
        // is shown.
        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.EXTERNALBILLINGPAGE) && isPositiveAmount(amountPaid)) {
            amountDisplayString = FormatterUtil.getFormattedCurrency(amountPaid);
        } else if (isPositiveAmount(amountDue)) {
            amountDisplayString = FormatterUtil.getFormattedCurrency(amountDue);
        }
        // Null when neither amount was positive, so no paid line appears.
        final DisplayText maybePaidText = StringUtils.isNullOrWhiteSpace(amountDisplayString) ?
                null : new FormattedText(R.string.wp_future_appointment_payment_made_title,
                amountDisplayString);
        final DisplayText detailText = new FormattedText(R.string.wp_future_appointment_copay_authorized_detail_message);
        if (titleType == TitleType.VISIT_TITLE) {
            setPrimaryText(appointment.getTypeDisplay());
        } else if (titleType == TitleType.VISIT_TITLE_WITH_COPAY_CONTEXT) {
            setPrimaryText(new StringProviderText(new StringProviderText.StringProvider() {
                @Override
                public String provide(Context context) {
                    return context.getString(
                            R.string.wp_appointment_payment_title_with_visit_title,
                            appointment.getTypeTitle(context));
                }
            }));
        } else {
            // VISIT_AGNOSTIC shows only the amount and the authorized detail and returns early,
            // skipping the autopay and plan status lines.
            setPrimaryText(maybePaidText);
            setSecondaryText(detailText);
            return;
        }
        final boolean isEligibleFinal = isEligible;
        final boolean isSignedUpFinal = isSignedUp;
        // For titled variants the secondary text joins the paid line, the authorized detail and
        // one status line with newlines, skipping any piece that resolves blank.
        setSecondaryText(new StringProviderText(new StringProviderText.StringProvider() {
            @Override
            public String provide(final Context context) {
                StringBuilder sb = new StringBuilder("");
                if (maybePaidText != null) {
                    String paidString = maybePaidText.resolveString(context);
                    if (!StringUtils.isNullOrWhiteSpace(paidString)) { sb.append(paidString); }
                }
                String detailString = detailText.resolveString(context);
                if (!StringUtils.isNullOrWhiteSpace(detailString)) {
                    if (sb.length() != 0) { sb.append("\n"); }
                    sb.append(detailString);
                }
                if (isSignedUpFinal) {
                    if (sb.length() != 0) {
                        sb.append("\n");
                    }
                    sb.append(context.getString(R.string.wp_future_appointment_visit_autopay_signed_up_message));
                } else if (isEligibleFinal) {
                    if (sb.length() != 0) {
                        sb.append("\n");
                    }
                    sb.append(context.getString(R.string.wp_future_appointment_visit_autopay_eligible_message));
                } else if (copay.isOnPaymentPlan()) {
                    if (sb.length() != 0) {
                        sb.append("\n");
                    }
                    sb.append(context.getString(getPrepayPaymentPlanMessage(copay.getBillingSystem())));
                } else if (copay.isMayOfferPaymentPlan()) {
                    if (sb.length() != 0) {
                        sb.append("\n");
                    }
                    sb.append(context.getString(R.string.wp_future_appointment_payment_plan_offer_message));
                }
                return sb.toString();
            }
        }));
    }

    private void addCopayPrepayItems(Appointment appointment, Copay copay, TitleType titleType) {
        // Handles a copay still due. restoreState always runs. Text depends on whether the prepay
        // is positive, the amount is zero or less, or the amount is positive. The payment button
        // is added only with payment access.
        DisplayText primaryText = null;
        DisplayText featureFlaggedText = null;
        DisplayText secondaryText = null;
        boolean isEligible = false;
        boolean isSignedUp = false;
        if (copay.getVisitAutoPay() != null) {
            isEligible = copay.getVisitAutoPay().isEligible();
            isSignedUp = copay.getVisitAutoPay().isSignedUp();
        }
        // restoreState runs before any completeAction below, so only the signed-up, no-amount case
        // ends up with completeAction as the last call.
        restoreState();
        final BigDecimal prepayAmountRaw = copay.getPrepayAmount();
        if (isPositiveAmount(prepayAmountRaw)) {
            final BigDecimal copayAmountRaw = copay.getAmountDiscountedRaw();
            // A positive prepay alongside a positive discounted amount shows the prepay price
            // against the original total.
            if (isPositiveAmount(copayAmountRaw)) {
                CharSequenceText.CharSequenceProvider copayPriceProvider =
                        new CharSequenceText.CharSequenceProvider() {

                            @Override
                            public CharSequence provide(Context context) {
                                // Example: prepay 20 and discounted amount 5 give a total of 25.
                                // The body mentions 20 and the original price phrase, and the 25
                                // is struck through.
                                String priceTotal = FormatterUtil.getFormattedCurrency(prepayAmountRaw.add(copayAmountRaw));
                                String originalPriceString = context.getString(R.string.wp_future_appointment_copay_original_price_string, priceTotal);

                                String bodyString = context.getString(R.string.wp_future_appointment_copay_main_details_message_string,
                                        FormatterUtil.getFormattedCurrency(prepayAmountRaw),
                                        originalPriceString);

                                // Spans are placed at the first occurrence of each string within
                                // the localized body text.
                                int originalPriceStringLocation = bodyString.indexOf(originalPriceString);
                                int priceLocation = bodyString.indexOf(priceTotal);

                                Spannable spannable = new SpannableString(bodyString);
                                // The original price phrase is drawn in the theme's secondary text
                                // color, and only the total inside it gets the strikethrough.
                                spannable.setSpan(
                                        new ForegroundColorSpan(UiUtil.getColorFromAttribute(context, android.R.attr.textColorSecondary)),
                                        originalPriceStringLocation,
                                        originalPriceStringLocation + originalPriceString.length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spannable.setSpan(
                                        new StrikethroughSpan(),
                                        priceLocation,
                                        priceLocation + priceTotal.length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                return spannable;
                            }
                        };
                primaryText = new CharSequenceText(copayPriceProvider);
                secondaryText = new StringProviderText(new StringProviderText.StringProvider() {
                    @Override
                    public String provide(Context context) {
                        // Starts with the unpaid message carrying the appointment date. Autopay
                        // status is read from the copay when resolved, and the plan offer line
                        // appears only when there is no visit autopay data at all.
                        StringBuilder sb = new StringBuilder(context.getString(R.string.wp_future_appointment_copay_unpaid_details_message_string,
                                DateUtil.formatDateOfType(context, appointment.getAdjustedDateTime(), DateUtil.DateFormatType.DATE)));
                        if (copay.getVisitAutoPay() != null) {
                            if (copay.getVisitAutoPay().isSignedUp()) {
                                    sb.append("\n");
                                    sb.append(context.getString(R.string.wp_future_appointment_visit_autopay_signed_up_message));
                            } else if (copay.getVisitAutoPay().isEligible()) {
                                sb.append("\n");
                                sb.append(context.getString(R.string.wp_future_appointment_visit_autopay_eligible_message));
                            }
                        } else if (copay.isMayOfferPaymentPlan()) {
                            sb.append("\n");
                            sb.append(context.getString(R.string.wp_future_appointment_payment_plan_offer_message));
                        }
                        return sb.toString();
                    }
                });
            } else {
                // A prepay with no discount shows the prepay due title plus one status message,
                // with priority signed up, eligible, then plan offer.
                String amountDisplayString = FormatterUtil.getFormattedCurrency(prepayAmountRaw);
                if (!StringUtils.isNullOrWhiteSpace(amountDisplayString)) {
                    primaryText = new FormattedText(
                            R.string.wp_future_appointment_prepay_amount_due_title,
                            amountDisplayString);
                }
                if (isSignedUp) {
                    secondaryText = new FormattedText(R.string.wp_future_appointment_visit_autopay_signed_up_message);
                } else if (isEligible) {
                    secondaryText = new FormattedText(R.string.wp_future_appointment_visit_autopay_eligible_message);
                } else if (copay.isMayOfferPaymentPlan()) {
                    secondaryText = new FormattedText(R.string.wp_future_appointment_payment_plan_offer_message);
                }
            }
        } else if (!isPositiveAmount(copay.getAmount())) {
            if (isSignedUp) {
                primaryText = new FormattedText(R.string.wp_future_appointment_visit_autopay_title);
                secondaryText = new FormattedText(R.string.wp_future_appointment_visit_autopay_signed_up_message);
                completeAction();
            } else if (isEligible) {
                primaryText = new FormattedText(R.string.wp_future_appointment_visit_autopay_title);
                secondaryText = new FormattedText(R.string.wp_future_appointment_visit_autopay_eligible_additional_info);
            } else if (copay.isMayOfferPaymentPlan()) {
                primaryText = new FormattedText(R.string.wp_future_appointment_payment_plan_title);
                secondaryText = new FormattedText(R.string.wp_future_appointment_payment_plan_offer_message);
            }
        } else {
            final String amountStringFormatted = FormatterUtil.getFormattedCurrency(copay.getAmount());
            // A positive amount due shows the prep copay topic with the amount, and no secondary
            // status is set.
            primaryText = new FormattedText(R.string.wp_futureappointment_prep_copay_topic, amountStringFormatted);
        }
        // featureFlaggedText is set only here, so without payment access the computed secondary
        // text is dropped and no button appears.
        if (hasCopayPaymentAccess(copay)) {
            // Use an eCheckin message if on a telemedicine flow
            DisplayText buttonText;
            // Telemedicine visits without autopay get a telemedicine message in place of the
            // status text, with the prepay variant used when the prepay is positive.
            if (appointment.isTelemedicine() && !isSignedUp && !isEligible){
                if (isPositiveAmount(prepayAmountRaw)) {
                    buttonText = new FormattedText(R.string.wp_future_appointment_prepay_details_message_telemedicine);
                } else {
                    buttonText = new FormattedText(R.string.wp_future_appointment_copay_details_message_telemedicine);
                }
            // Use the regular secondary text when not a telemedicine flow
            } else {
                buttonText = secondaryText;
            }

            featureFlaggedText = buttonText;

            // Resolve button
            int iconRes = LocaleUtil.getCurrentPELocale().getRegion() == Region.getUnitedStates() ? R.drawable.wp_icon_pay_copay : R.drawable.wp_icon_pay_copay_world;
            setButton(new IconTextButtonViewModel(new FormattedText(R.string.wp_future_appointment_pay_copay_button_title), iconRes));
        }

        // Titled variants put the visit title in the primary text and merge the computed primary
        // and feature-flagged texts into a single description.
        if (titleType == TitleType.VISIT_TITLE || titleType == TitleType.VISIT_TITLE_WITH_COPAY_CONTEXT) {
            if (titleType == TitleType.VISIT_TITLE) {
                DisplayText contextyTitleText = appointment.getTypeDisplay();
                setPrimaryText(contextyTitleText);
            } else {
                // Resolve contexty title
                if (isPositiveAmount(copay.getPrepayAmount())) {
                    StringProviderText.StringProvider contextyTitleProvider = new StringProviderText.StringProvider() {
                        @Override
                        public String provide(Context context) {
                            return context.getString(R.string.wp_appointment_prepay_title_with_visit_title, appointment.getTypeTitle(context));
                        }
                    };
                    setPrimaryText(new StringProviderText(contextyTitleProvider));
                } else {
                    StringProviderText.StringProvider contextyTitleProvider = new StringProviderText.StringProvider() {
                        @Override
                        public String provide(Context context) {
                            return context.getString(R.string.wp_appointment_copay_title_with_visit_title, appointment.getTypeTitle(context));
                        }
                    };
                    setPrimaryText(new StringProviderText(contextyTitleProvider));
                }

            }

            // Resolve chameleon description
            final DisplayText primaryTextSafe = primaryText;
            final DisplayText secondaryTextSafe = featureFlaggedText;

            CharSequenceText.CharSequenceProvider descriptionProvider = new CharSequenceText.CharSequenceProvider() {
                                        @Override
                                        public CharSequence provide(Context context) {
                                            // Each part is resolved on its own. Both present are
                                            // joined with a newline, a lone part is returned as
                                            // is, and null is returned when both are blank.
                                            CharSequence primaryString = primaryTextSafe == null ? null : primaryTextSafe.resolveCharSequence(context);
                                            CharSequence secondaryString = secondaryTextSafe == null ? null : secondaryTextSafe.resolveCharSequence(context);

                                            boolean primaryEmpty = StringUtils.isNullOrWhiteSpace(primaryString);
                                            boolean secondaryEmpty = StringUtils.isNullOrWhiteSpace(secondaryString);
                                            if (!primaryEmpty && !secondaryEmpty) {
                                                // Both present
                                                return TextUtils.concat(primaryString, "\n", secondaryString);
                                            } else if (!primaryEmpty) {
                                                return primaryString;
                                            } else if (!secondaryEmpty) {
                                                return secondaryString;
                                            } else {
                                                return null;
                                            }
                                        }
                                    };
            setSecondaryText(new CharSequenceText(descriptionProvider));
            // Resolve simple title.
        } else {
            // VISIT_AGNOSTIC sets the computed texts directly; either may be null.
            setPrimaryText(primaryText);
            setSecondaryText(featureFlaggedText);
        }
    }

    public static boolean isSharedCopayGroup(Appointment appointment) {
        // True only when all four hold: telemedicine, eCheck-In required, payment required, and a
        // non-empty step list. shouldShowCopay hides the copay in that case.
        if (!appointment.isTelemedicine()) {
            return false;
        }

        if (!appointment.isEcheckInWillBeRequired()) {
            return false;
        }

        if (!appointment.isPaymentWillBeRequired()) {
            return false;
        }

        List<?> steps = appointment.getECheckInSteps();
        return steps != null && !steps.isEmpty();
    }

    // Used to sum up copays across all possible appointments in an appointment group
    public static class CopaySummary {
        /**
         * Holds the components that pass shouldShowCopay, the due and paid totals starting at
         * zero, a count for each of the paid, authorized and unpaid categories, and flags set when
         * any copay allows payment or autopay.
         */
        private List<Appointment> copayAppointments = new ArrayList<>();
        private BigDecimal amountDue = new BigDecimal(0);
        private BigDecimal paidAmount = new BigDecimal(0);
        private int prepayCount = 0;
        private int planCount = 0;
        private int unpaidCount = 0;
        private boolean canPayCopay = false;
        private boolean autopayEligible = false;

        /**
         * Returns the summary's own list, the same one that getCopayAppointments returns.
         */
        public static List<Appointment> getAppointmentsOf(CopaySummary summary) {
            return summary.copayAppointments;
        }

        public boolean canPayCopay() {
            return canPayCopay;
        }

        public CopaySummary(Appointment appointment) {
            // A non-group appointment yields an empty summary with zero totals and counts.
            if (appointment.hasComponentAppointments()) {
                List<Appointment> filteredAppointments = ListUtil.filter(appointment.getComponentAppointments(), new ListUtil.IConditionalPredicate<Appointment>() {
                    @Override
                    public boolean apply(Appointment element) {
                        return shouldShowCopay(element);
                    }
                });
                // When the filter yields null, the list simply stays empty.
                if (filteredAppointments != null) {
                    this.copayAppointments.addAll(filteredAppointments);
                }
                for (Appointment copayAppt : copayAppointments) {
                    Copay copay = copayAppt.getCopay();
                    // Null copays are skipped and counted in no category.
                    if (copay == null) {
                        continue;
                    }
                    if (copay.isPaid()) {
                        // Paid copays are counted as prepays, and their amount paid is added to
                        // the paid total.
                        prepayCount++;

                        BigDecimal sumAmountPaid = copay.getAmountPaid();

                        if (sumAmountPaid != null) {
                            paidAmount = paidAmount.add(sumAmountPaid);
                        }
                    } else if (copay.isAuthorized()) {
                        planCount++;
                        // Authorized copays add the amount paid when the external billing feature
                        // is on, and the billed amount otherwise.
                        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.EXTERNALBILLINGPAGE)) {
                            if (copay.getAmountPaid() != null) {
                                paidAmount = paidAmount.add(copay.getAmountPaid());
                            }
                        } else {
                            if (copay.getAmount() != null) {
                                paidAmount = paidAmount.add(copay.getAmount());
                            }
                        }
                    } else {
                        // Example: an unpaid copay with prepay 10, amount 30 and 5 already paid
                        // adds 10 to the amount due and 5 to the paid total.
                        unpaidCount++;
                        if (CopayDetailViewModel.isAmountPositive(copay.getPrepayAmount())) {
                            amountDue = amountDue.add(copay.getPrepayAmount());
                        } else if (CopayDetailViewModel.isAmountPositive(copay.getAmount())) {
                            amountDue = amountDue.add(copay.getAmount());
                        }
                        if (CopayDetailViewModel.isAmountPositive(copay.getAmountPaid())) {
                            paidAmount = paidAmount.add(copay.getAmountPaid());
                        }
                    }
                    // A single copay with payment access is enough to set canPayCopay for the
                    // whole group.
                    if (CopayDetailViewModel.canPayCopay(copay)) {
                        canPayCopay = true;
                    }
                    if (copay.getVisitAutoPay() != null) {
                        // Only eligibility sets this flag; being signed up alone does not.
                        if (copay.getVisitAutoPay().isEligible()) {
                            autopayEligible = true;
                        }
                    }
                }
            }
        }

        public int getPlanCount() {
            return planCount;
        }

        /**
         * Same list as getAppointmentsOf.
         */
        public List<Appointment> getCopayAppointments() {
            return copayAppointments;
        }

        public int getPrepayCount() {
            return prepayCount;
        }

        public BigDecimal getPaidAmount() {
            // Includes paid copays, authorized amounts and partial payments already made on unpaid
            // copays.
            return paidAmount;
        }

        public BigDecimal getAmountDue() {
            return amountDue;
        }

        public int getUnpaidCount() {
            return unpaidCount;
        }

        public boolean isAutopayEligible() {
            return autopayEligible;
        }
    }
}
