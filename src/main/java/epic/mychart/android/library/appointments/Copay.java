/*
 * Holds copay data parsed from XML: four BigDecimal amounts and four boolean flags. readXml maps
 * lowercased child tag names to setters and skips values that are not valid numbers. The Parcel
 * form carries only askPatient, enablePayment, authorized and amount: a four-slot boolean array,
 * where the last slot marks a null amount, followed by the amount as a string only when it is
 * present.
 */
package epic.mychart.android.library.appointments;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A model for copay
 *
 */
public class Copay implements IParcelable {
    private BigDecimal amount;
    private BigDecimal prepayAmount;
    private BigDecimal amountPaid;
    private BigDecimal amountDiscountedRaw;
    private boolean askPatient;
    private boolean enablePayment;
    private boolean authorized;
    private boolean isPaid;

    public Copay() {
    }

    public Copay(Parcel in) {
        // Slots hold askPatient, enablePayment and authorized in that order, and then a flag that
        // is true when amount is null.
        boolean[] boolArray = new boolean[4];
        in.readBooleanArray(boolArray);

        setAskPatient(boolArray[0]);
        setEnablePayment(boolArray[1]);
        setAuthorized(boolArray[2]);

        boolean isAmountNull = boolArray[3];
        // When the flag is false, a string follows. For example, an amount of 25.50 is written as
        // "25.50" and read back as a BigDecimal with the same scale.
        if (isAmountNull) {
            setAmount((BigDecimal) null);
        } else {
            setAmount(new BigDecimal(in.readString()));
        }
    }

    //region Getters/Setters

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public boolean isAskPatient() {
        return askPatient;
    }

    public void setAskPatient(boolean askPatient) {
        this.askPatient = askPatient;
    }

    public boolean isEnablePayment() {
        return enablePayment;
    }

    public void setEnablePayment(boolean enablePayment) {
        this.enablePayment = enablePayment;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public BigDecimal getAmountPaid() {
        return amountPaid;
    }

    public void setAmountPaid(BigDecimal amountPaid) {
        this.amountPaid = amountPaid;
    }

    public boolean isPaid() {
        return isPaid;
    }

    public void setPaid(Boolean paid) {
        // readXml passes the result of Boolean.valueOf, which is never null.
        isPaid = paid;
    }

    public BigDecimal getPrepayAmount() {
        return prepayAmount;
    }

    private void setPrepayAmount(BigDecimal prepayAmount) {
        this.prepayAmount = prepayAmount;
    }

    public BigDecimal getAmountDiscountedRaw() {
        return amountDiscountedRaw;
    }

    private void setAmountDiscountedRaw(BigDecimal amountDiscountedRaw) {
        this.amountDiscountedRaw = amountDiscountedRaw;
    }
    //endregion

    @Override
    public void readXml(final XmlPullParser xpp, final String name) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        while (XmlUtils.shouldContinue(xpp, eventType, name)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Lowercasing with Locale.US keeps tag matching independent of the device locale,
                // for example Turkish dotted and dotless i.
                String tagName = XmlUtils.currentLocalName(xpp).toLowerCase(Locale.US);
                // The try sits inside the loop, so a bad number only skips that one tag. nextText
                // has already consumed the text, and parsing goes on with the next event.
                try {
                    if (tagName.equals("amount")) {
                        // Text such as "abc" or an empty string throws NumberFormatException,
                        // which leaves amount unchanged.
                        setAmount(new BigDecimal(xpp.nextText()));
                    } else if (tagName.equals("askpatient")) {
                        // Boolean.valueOf gives true only for "true" in any case. Other text
                        // yields false.
                        setAskPatient(Boolean.valueOf(xpp.nextText()));
                    } else if (tagName.equals("enablepayment")) {
                        setEnablePayment(Boolean.valueOf(xpp.nextText()));
                    } else if (tagName.equals("authorized")) {
                        setAuthorized(Boolean.valueOf(xpp.nextText()));
                    } else if (tagName.equals("ispaid")) {
                        setPaid(Boolean.valueOf(xpp.nextText()));
                    } else if(tagName.equals("amountpaid") ) {
                        setAmountPaid(new BigDecimal(xpp.nextText()));
                    } else if(tagName.equals("prepayamount")) {
                        setPrepayAmount(new BigDecimal(xpp.nextText()));
                    } else if(tagName.equals("amountdiscountedraw")) {
                        setAmountDiscountedRaw(new BigDecimal(xpp.nextText()));
                    }
                } catch (NumberFormatException ex) {
                    // Values that are not valid numbers are ignored.
                }
            }
            eventType = xpp.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here must match the slot order that the Parcel constructor reads.
        boolean[] boolArray = new boolean[]{this.askPatient, this.enablePayment, this.authorized, this.amount == null};
        out.writeBooleanArray(boolArray);

        // Only write copay amount if not null.
        if (this.amount != null) {
            // BigDecimal.toString can produce exponent notation such as "1E+3", and the
            // BigDecimal(String) constructor parses that back to the same value.
            out.writeString(this.amount.toString());
        }
    }

    public static final Parcelable.Creator<Copay> CREATOR = new Parcelable.Creator<Copay>() {
        @Override
        public Copay createFromParcel(Parcel in) {
            return new Copay(in);
        }

        @Override
        public Copay[] newArray(int size) {
            return new Copay[size];
        }
    };
}
