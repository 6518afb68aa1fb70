/*
 * Models a payment card in two forms. A stored card is parsed from server XML with its ID, brand,
 * last four digits, expiry and holder name. A card typed into the app also carries the full
 * number, the security code and a store-this-card choice. Both forms travel between components
 * through the Parcel constructor and writeToParcel, which must keep the same field order. writeXml
 * and toXml produce the same CardDetails element for requests, one through an XmlWriter and one as
 * a string.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CreditCard implements IParcelable
{
    //***Member Variables***//
    private int paymentCardId;
    private String cardNumber;
    private Category brand;

    /**
     * May be null; getLastFourDigits then derives it from cardNumber on the first call and keeps
     * the result.
     */
    private String lastFourDigits;
    private String expirationMonth;
    private String expirationYear;
    private String cardHolderName;

    private boolean isPrimary;
    private String extraInfo;

    // A card entered in the app carries its security code and whether the user asked to store it.
    private String securityCode;
    private boolean storeCard;

    /**
     * paymentCardId starts at -1 and stays there until a PaymentCardId is parsed or set.
     */
    public CreditCard()
    {
        super();
        paymentCardId = -1;
        isPrimary = false;
    }

    /**
     * Tag names are lower-cased with Locale.US, so matching ignores case. cardNumber, securityCode
     * and storeCard are never read from XML.
     */
    @Override
    public void parseXml(XmlPullParser pullParser, String endTag) throws IOException, XmlPullParserException
    {
        int event;
        event = pullParser.next();
        while (XmlUtils.shouldContinue(pullParser, event, endTag))
        {
            if (event == XmlPullParser.START_TAG)
            {
                String name = XmlUtils.currentLocalName(pullParser).toLowerCase(Locale.US);
                if (name.equals("paymentcardid"))
                {
                    try
                    {
                        // A non-numeric ID is ignored and the existing ID is kept, which is -1 for
                        // a new card.
                        setPaymentCardId(Integer.parseInt(pullParser.nextText()));
                    }
                    catch (NumberFormatException e)
                    {
                        // do nothing
                    }
                }
                else if (name.equals("lastfourdigits"))
                {
                    setLastFourDigits(pullParser.nextText());
                }
                else if (name.equals("brand"))
                {
                    Category category = new Category();
                    // The brand element is handed to Category, which reads up to the closing Brand
                    // tag before this loop resumes.
                    category.parseXml(pullParser, "Brand");
                    setBrand(category);
                }
                else if (name.equals("expirationyear"))
                {
                    setExpirationYear(pullParser.nextText());
                }
                else if (name.equals("expirationmonth"))
                {
                    try
                    {
                        // The month is parsed and padded to two digits, so "7" becomes "07" and
                        // "12" stays "12". Text that is not a number leaves the month unset.
                        int month = Integer.parseInt(pullParser.nextText());
                        String monthStr = String.format("%02d", month);
                        setExpirationMonth(monthStr);
                    }
                    catch (NumberFormatException e)
                    {
                        // do nothing, just ignore this month.
                    }
                }
                else if (name.equals("cardholdername"))
                {
                    setCardHolderName(pullParser.nextText());
                }
            }
            event = pullParser.next();
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone
     * misreads every later field.
     */
    public CreditCard(Parcel in)
    {
        super();
        // One array of length one is reused for both flags, matching the single-element arrays
        // that writeToParcel writes.
        boolean[] boolArray = new boolean[1];
        this.paymentCardId = in.readInt();
        this.cardNumber = in.readString();
        this.cardHolderName = in.readString();
        this.lastFourDigits = in.readString();
        this.expirationMonth = in.readString();
        this.expirationYear = in.readString();
        this.brand = in.readParcelable(Category.class.getClassLoader());
        in.readBooleanArray(boolArray);
        this.isPrimary = boolArray[0];
        this.extraInfo = in.readString();
        this.securityCode = in.readString();
        in.readBooleanArray(boolArray);
        this.storeCard = boolArray[0];
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The full number and security code are parcelled with the rest, so a card entered in the
        // app keeps them when passed to another component.
        out.writeInt(this.paymentCardId);
        out.writeString(this.cardNumber);
        out.writeString(this.cardHolderName);
        out.writeString(this.lastFourDigits);
        out.writeString(this.expirationMonth);
        out.writeString(this.expirationYear);
        out.writeParcelable(this.brand, flags);
        out.writeBooleanArray(new boolean[]{this.isPrimary});
        out.writeString(this.extraInfo);
        out.writeString(this.securityCode);
        out.writeBooleanArray(new boolean[]{this.storeCard});
    }

    public static final Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator<CreditCard>()
    {
        public CreditCard createFromParcel(Parcel in)
        {
            return new CreditCard(in);
        }

        public CreditCard[] newArray(int size)
        {
            return new CreditCard[size];
        }
    };

    /**
     * getBrand() must not be null, because its getId() is called directly. The security code and
     * the store choice are not part of this element.
     */
    public void writeXml(XmlWriter writer) throws IOException
    {
        writer.startTag("CardDetails");
        writer.writeElement("Number", getCardNumber());
        writer.writeElement("Brand", getBrand().getId());
        writer.writeElement("ExpirationMonth", getExpirationMonth());
        writer.writeElement("ExpirationYear", getExpirationYear());
        writer.writeElement("CardHolderName", getCardHolderName());
        writer.endTag("CardDetails");
    }

    /**
     * The same CardDetails element as {@link #writeXml(XmlWriter)}, as a string for the request
     * builders that append their XML to a StringBuilder.
     */
    public String toXml()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(XmlUtils.openTag("CardDetails"));
        builder.append(XmlUtils.wrapElement("Number", getCardNumber()));
        builder.append(XmlUtils.wrapElement("Brand", getBrand().getId()));
        builder.append(XmlUtils.wrapElement("ExpirationMonth", getExpirationMonth()));
        builder.append(XmlUtils.wrapElement("ExpirationYear", getExpirationYear()));
        builder.append(XmlUtils.wrapElement("CardHolderName", getCardHolderName()));
        builder.append(XmlUtils.closeTag("CardDetails"));
        return builder.toString();
    }

    //***Getters and Setters for Member Variables***//
    public String getCardNumber()
    {
        return this.cardNumber;
    }

    public void setCardNumber(String cardNumber)
    {
        this.cardNumber = cardNumber;
    }

    public String getSecurityCode()
    {
        return securityCode;
    }

    public void setSecurityCode(String securityCode)
    {
        this.securityCode = securityCode;
    }

    public boolean isStoreCard()
    {
        return storeCard;
    }

    public void setStoreCard(boolean storeCard)
    {
        this.storeCard = storeCard;
    }

    public String getLastFourDigits()
    {
        // The fallback applies only to numbers longer than four characters: "4111111111111111"
        // gives "1111", while a four-character or null number leaves the result null.
        if(lastFourDigits == null) {
            if(cardNumber != null && cardNumber.length() > 4) {
                lastFourDigits = cardNumber.substring(cardNumber.length() - 4);
            }
        }
        return lastFourDigits;
    }

    /**
     * Only parseXml calls this; other code gets the digits through getLastFourDigits.
     */
    private void setLastFourDigits(String number)
    {
        this.lastFourDigits = number;
    }

    public String getExpirationMonth()
    {
        return this.expirationMonth;
    }

    public void setExpirationMonth(String month)
    {
        this.expirationMonth = month;
    }

    public String getExpirationYear()
    {
        return this.expirationYear;
    }

    public void setExpirationYear(String year)
    {
        this.expirationYear = year;
    }

    public Category getBrand()
    {
        return this.brand;
    }

    public void setBrand(Category category)
    {
        this.brand = category;
    }

    public void setPaymentCardId(int ID)
    {
        this.paymentCardId = ID;
    }

    public int getPaymentCardId()
    {
        return this.paymentCardId;
    }

    /**
     * False unless a parcel carried true; no XML tag or setter here changes it.
     */
    public boolean isPrimary()
    {
        return isPrimary;
    }

    public String getCardHolderName()
    {
        return this.cardHolderName;
    }

    public void setCardHolderName(String name)
    {
        cardHolderName = name;
    }
}
