/*
 * Holds a payment amount, a payment plan and a balance in protected fields that are set through
 * setters; no getters are defined here.
 */
package epic.mychart.android.library.billing;

import java.math.BigDecimal;

public class PaymentDetails {
    protected BigDecimal payment;
    protected PaymentPlan paymentPlan;
    protected BigDecimal balance;

    public void setPayment(BigDecimal payment) {
        this.payment = payment;
    }

    public void setPaymentPlan(PaymentPlan paymentPlan) {
        this.paymentPlan = paymentPlan;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }
}
