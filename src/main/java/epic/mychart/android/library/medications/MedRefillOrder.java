/*
 * One medication's refill order as returned for payment: its id, whether it can be ordered, and an
 * optional estimated price and pre-authorization amount. parseXml fills these from child elements
 * of the given end tag and skips malformed amounts. For parceling, null amounts are flagged in a
 * boolean array so that only present amounts are written, and the Parcel constructor reads the
 * same sequence back.
 */
package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MedRefillOrder implements IParcelable {

    /**
     * Stored as the raw element text; it may be null if the element never appeared.
     */
    private String orderId;
    private boolean canOrder;
    /**
     * Null when the element is absent or its text is not a valid decimal.
     */
    private BigDecimal estimatedPrice;
    private BigDecimal preAuthorizationAmount;

    public MedRefillOrder() {
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public BigDecimal getEstimatedPrice() {
        return estimatedPrice;
    }

    public void setEstimatedPrice(BigDecimal estimatedPrice) {
        this.estimatedPrice = estimatedPrice;
    }

    public void setCanOrder(final boolean canOrder) {
        this.canOrder = canOrder;
    }

    public void setPreAuthorizationAmount(final BigDecimal preAuthorizationAmount) {
        this.preAuthorizationAmount = preAuthorizationAmount;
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
            if (nodeName.equals("orderid")) {
                String orderId = xpp.nextText();
                setOrderId(orderId);
            } else if (nodeName.equals("estimatedprice")) {
                try {
                    // The text is parsed exactly as a decimal, so "12.50" keeps scale 2; text such
                    // as "$12.50" or an empty string throws and is ignored, leaving any earlier
                    // value.
                    BigDecimal estimatedPrice = new BigDecimal(xpp.nextText());
                    setEstimatedPrice(estimatedPrice);
                } catch (NumberFormatException ex) {
                    // Malformed amounts are ignored
                }
            } else if (nodeName.equals("preauthorizationamount")) {
                try {
                    BigDecimal preAuthAmount = new BigDecimal(xpp.nextText());
                    setPreAuthorizationAmount(preAuthAmount);
                } catch (NumberFormatException ex) {
                    // Malformed amounts are ignored
                }
            } else if (nodeName.equals("canorder")) {
                String canOrder = xpp.nextText();
                // Boolean.valueOf gives true only for "true" in any letter case.
                setCanOrder(Boolean.valueOf(canOrder));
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
        out.writeBooleanArray(new boolean[]{canOrder, this.estimatedPrice == null, this.preAuthorizationAmount == null});
        // The order id is always written, null or not, because readString/writeString handle null.
        out.writeString(this.orderId);
        // Amounts are written as strings only when present; new BigDecimal on toString output
        // restores the same value and scale. Example: price 9.99 and no pre-authorization write
        // [canOrder, false, true], the id, then "9.99".
        if (this.estimatedPrice != null) {
            out.writeString(this.estimatedPrice.toString());
        }
        if (this.preAuthorizationAmount != null) {
            out.writeString(this.preAuthorizationAmount.toString());
        }
    }

    public MedRefillOrder(Parcel in) {
        // The three flags must be read in the order they were written: canOrder, price-is-null,
        // pre-authorization-is-null.
        boolean[] booleans = new boolean[3];
        in.readBooleanArray(booleans);
        setCanOrder(booleans[0]);
        setOrderId(in.readString());

        // A true flag means no string was written for this amount, so nothing is read from the
        // Parcel.
        if (booleans[1]) {
            setEstimatedPrice(null);
        } else {
            setEstimatedPrice(new BigDecimal(in.readString()));
        }

        if (booleans[2]) {
            setPreAuthorizationAmount(null);
        } else {
            setPreAuthorizationAmount(new BigDecimal(in.readString()));
        }
    }

    public static final Parcelable.Creator<MedRefillOrder>
            CREATOR =
            new Parcelable.Creator() {
                @Override
                public MedRefillOrder createFromParcel(Parcel in) {
                    return new MedRefillOrder(in);
                }

                @Override
                public MedRefillOrder[] newArray(int size) {
                    return new MedRefillOrder[size];
                }
            };
}
