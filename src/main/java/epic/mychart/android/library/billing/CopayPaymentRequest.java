package epic.mychart.android.library.billing;

import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlUtils;

/**
 * Class CopayPaymentRequest. A WS BillPayment request that pays an appointment's copay: the visit
 * is named by its DAT where a bill payment names its billing account.
 */
public class CopayPaymentRequest extends BillPaymentRequest
{
    public String appointmentDat;

    public void setAppointmentDat(String appointmentDat)
    {
        this.appointmentDat = appointmentDat;
    }

    /**
     * Writes the request XML in the element order of {@link BillPaymentRequest#toXml()}, with
     * AppointmentDAT in place of BillingAccountID.
     */
    public String buildXml()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(XmlUtils.openTagWithNamespace("BillPaymentRequest", CustomAsyncTask.Namespace.MyChart_2012_Service));
        builder.append(XmlUtils.wrapElement("AppointmentDAT", appointmentDat));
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
        builder.append(XmlUtils.wrapElement("Workflow", Integer.toString(workflow.ordinal())));
        builder.append(XmlUtils.closeTag("BillPaymentRequest"));

        return builder.toString();
    }
}
