/*
 * Payment details for a refill request: whether a payment gateway is configured, total estimated
 * price, total pre-authorization amount, and one MedRefillOrder per medication. parseXml routes
 * known child elements to setters and skips amounts that don't parse as decimals. writeToParcel
 * and the Parcel constructor share one order: a boolean array of the gateway flag and the two null
 * markers, the totals that are present as strings, then the order list.
 */
package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MedRefillPaymentInfoResponse implements IParcelable {

    private boolean gatewayConfigured;
    /**
     * Null when the element is absent or malformed; a getter caller must handle null.
     */
    private BigDecimal totalEstimatedPrice;
    private BigDecimal totalPreAuthorizationAmount;
    /**
     * Null until set by parsing; after unparceling it is a list, possibly empty.
     */
    private ArrayList medicationRefillOrders;

    public MedRefillPaymentInfoResponse() {

    }

    public void setTotalEstimatedPrice(BigDecimal totalEstimatedPrice) {
        this.totalEstimatedPrice = totalEstimatedPrice;
    }

    public void setTotalPreAuthorizationAmount(final BigDecimal totalPreAuthorizationAmount) {
        this.totalPreAuthorizationAmount = totalPreAuthorizationAmount;
    }

    public void setGatewayConfigured(boolean gatewayConfigured) {
        this.gatewayConfigured = gatewayConfigured;
    }

    public void setMedicationRefillOrders(ArrayList medicationRefillOrders) {
        this.medicationRefillOrders = medicationRefillOrders;
    }

    public ArrayList getMedicationRefillOrders() {
        return medicationRefillOrders;
    }

    public BigDecimal getTotalEstimatedPrice() {
        return totalEstimatedPrice;
    }

    public BigDecimal getTotalPreAuthorizationAmount() {
        return totalPreAuthorizationAmount;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        // Reading starts with the event after the current one, so the parser must sit on this
        // element's start tag.
        int event = xpp.next();
        while (XmlUtils.shouldContinue(xpp, event, endTag)) {
            if (event != XmlPullParser.START_TAG) {
                event = xpp.next();
                continue;
            }

            String nodeName = XmlUtils.currentLocalName(xpp).toLowerCase(Locale.US);
            if (nodeName.equals("medicationsrefillpaymentinformation")) {
                // Each MedicationRefillPaymentInformation child inside the enclosing element is
                // parsed as a MedRefillOrder, and the resulting list replaces the field.
                ArrayList medicationRefillOrders = XmlUtils.parseObject(xpp, "MedicationRefillPaymentInformation", "MedicationsRefillPaymentInformation", MedRefillOrder.class).getObjectList();
                setMedicationRefillOrders(medicationRefillOrders);
            } else if (nodeName.equals("gatewayconfigured")) {
                String gatewayConfigured = xpp.nextText();
                // Boolean.valueOf gives true only for "true" in any letter case.
                setGatewayConfigured(Boolean.valueOf(gatewayConfigured));
            } else if (nodeName.equals("totalestimatedprice")) {
                try {
                    // A malformed total throws NumberFormatException here, which is caught so
                    // parsing goes on with the next element and the total keeps its previous
                    // value.
                    BigDecimal totalEstimatedPrice = new BigDecimal(xpp.nextText());
                    setTotalEstimatedPrice(totalEstimatedPrice);
                } catch (NumberFormatException ex) {
                    // Malformed amounts are ignored
                }
            } else if (nodeName.equals("totalpreauthorizationamount")) {
                try {
                    BigDecimal totalPreAuthAmount = new BigDecimal(xpp.nextText());
                    setTotalPreAuthorizationAmount(totalPreAuthAmount);
                } catch (NumberFormatException ex) {
                    // Malformed amounts are ignored
                }
            }
            event = xpp.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Save booleans
        out.writeBooleanArray(new boolean[]{gatewayConfigured, this.totalEstimatedPrice == null, this.totalPreAuthorizationAmount == null});
        // Only present totals are written; the null markers in the array tell the reader which
        // strings follow. Example: total 20.00 and no pre-authorization write [gateway, false,
        // true], then "20.00".
        if (this.totalEstimatedPrice != null) {
            out.writeString(this.totalEstimatedPrice.toString());
        }
        if (this.totalPreAuthorizationAmount != null) {
            out.writeString(this.totalPreAuthorizationAmount.toString());
        }
        // writeList parcels each order through its own Parcelable support, which is why reading
        // needs MedRefillOrder's class loader.
        out.writeList(this.medicationRefillOrders);
    }

    public MedRefillPaymentInfoResponse(Parcel in) {
        // Three flags, matching the order written: gateway configured, estimated total is null,
        // pre-authorization total is null.
        boolean[] booleans = new boolean[3];
        in.readBooleanArray(booleans);
        setGatewayConfigured(booleans[0]);

        // A true marker means no string was written for this total, so none is read.
        if (booleans[1]) {
            setTotalEstimatedPrice(null);
        } else {
            setTotalEstimatedPrice(new BigDecimal(in.readString()));
        }

        if (booleans[2]) {
            setTotalPreAuthorizationAmount(null);
        } else {
            setTotalPreAuthorizationAmount(new BigDecimal(in.readString()));
        }

        // A new list receives the orders, so it is not null after unparceling.
        this.medicationRefillOrders = new ArrayList();
        in.readList(this.medicationRefillOrders, MedRefillOrder.class.getClassLoader());
    }

    public static final Parcelable.Creator<MedRefillPaymentInfoResponse>
            CREATOR =
            new Parcelable.Creator() {
                @Override
                public MedRefillPaymentInfoResponse createFromParcel(Parcel in) {
                    return new MedRefillPaymentInfoResponse(in);
                }

                @Override
                public MedRefillPaymentInfoResponse[] newArray(int size) {
                    return new MedRefillPaymentInfoResponse[size];
                }
            };
}
