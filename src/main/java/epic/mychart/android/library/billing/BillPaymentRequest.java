/*
 * Holds one bill payment and writes it as a BillPaymentRequest XML element in the MyChart 2012
 * service namespace. Callers fill it through setters or the public fields, then call toXml. A
 * value of -1 in cardId or transactionType marks the field as unset, so its element is left out.
 * An attached credit card adds its own XML inside the request.
 */
package epic.mychart.android.library.billing;

import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlUtils;

import java.math.BigDecimal;

/**
 * Class BillPaymentRequest. This is a request for a WS BillPayment
 */
public class BillPaymentRequest
{
    public String billingAccountId;
    public BigDecimal amount;
    /**
     * -1 means unset, and toXml then leaves out the CardID element.
     */
    public int cardId = -1;
    /**
     * As with cardId, -1 leaves out TransactionType; no setter exists, so only a direct field
     * assignment changes it.
     */
    public int transactionType = -1;
    public boolean storeCard = false;
    public String cvv;
    public PaymentWorkflow workflow;

    public CreditCard creditCard;

    public String toXml()
    {
        StringBuilder builder = new StringBuilder();
        // Elements are appended in a fixed order between the opening and closing tags; amount and
        // workflow must be non-null, or the toString and ordinal calls throw NullPointerException.
        builder.append(XmlUtils.openTagWithNamespace("BillPaymentRequest", CustomAsyncTask.Namespace.MyChart_2012_Service));
        builder.append(XmlUtils.wrapElement("BillingAccountID", getBillingAccountId()));
        builder.append(XmlUtils.wrapElement("Amount", getAmount().toString()));
        if (cardId != -1)
        {
            builder.append(XmlUtils.wrapElement("CardID", Integer.toString(getCardId())));
        }
        if (creditCard != null)
        {
            builder.append(creditCard.toXml());
        }
        builder.append(XmlUtils.wrapElement("StoreCard", Boolean.toString(isStoreCard())));
        builder.append(XmlUtils.wrapElement("Cvv", getCvv()));
        // Sends the constant's ordinal, not its value field; they match as declared (other=0
        // through MedRefill=7), so reordering the constants would change the number sent.
        builder.append(XmlUtils.wrapElement("Workflow", Integer.toString(workflow.ordinal())));
        if (transactionType != -1)
        {
            builder.append(XmlUtils.wrapElement("TransactionType", Integer.toString(getTransactionType())));
        }
        builder.append(XmlUtils.closeTag("BillPaymentRequest"));

        return builder.toString();
    }

    public void setCreditCard(CreditCard creditCard)
    {
        this.creditCard = creditCard;
    }

    public String getBillingAccountId()
    {
        return billingAccountId;
    }

    public void setBillingAccountId(String billingAccountId)
    {
        this.billingAccountId = billingAccountId;
    }

    public BigDecimal getAmount()
    {
        return amount;
    }

    public void setAmount(BigDecimal amount)
    {
        this.amount = amount;
    }

    public int getCardId()
    {
        return cardId;
    }

    public void setCardId(int cardId)
    {
        this.cardId = cardId;
    }

    public int getTransactionType()
    {
        return transactionType;
    }

    public boolean isStoreCard()
    {
        return storeCard;
    }

    public void setStoreCard(boolean storeCard)
    {
        this.storeCard = storeCard;
    }

    public String getCvv()
    {
        return cvv;
    }

    public void setCvv(String CVV)
    {
        this.cvv = CVV;
    }

    public void setWorkflow(PaymentWorkflow workflow)
    {
        this.workflow = workflow;
    }

    public enum PaymentWorkflow
    {
        other(0),
        ProfessionalBill(1),
        HospitalBill(2),
        EVisit(3),
        Copay(4),
        Auth(5),
        SBO(6),
        MedRefill(7);

        public int value;

        PaymentWorkflow(int value)
        {
            this.value = value;
        }
    }
}
