/*
 * Holds a patient's saved credit cards, the accepted card brands and two payment flags: whether a
 * security code is required and whether cards may be saved. parseXml fills it from an XML
 * response, while writeToParcel and the Parcel constructor copy it between screens. Both sides of
 * the parcel must keep the same order: a two-element boolean array, then the cards, then the
 * brands.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.BundleBackedList;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 Container object for getting credit card payment settings and stored credit cards.
 */
public class CreditCardsAndSettings implements IParcelable {
    /**
     * Final lists; the capacities are only initial sizes, and parseXml replaces the contents
     * instead of the list objects.
     */
    public final ArrayList<CreditCard> Cards = new ArrayList<>(10);
    public final ArrayList<Category> CreditCardBrands = new ArrayList<>(5);

    public boolean requiresSecurityCode;
    public boolean allowSavingCards;

    //Public Properties
    public ArrayList<CreditCard> getCards() {
        return Cards;
    }
    public boolean isAllowSavingCards() {
        return allowSavingCards;
    }
    public boolean isRequiresSecurityCode() {
        return requiresSecurityCode;
    }
    public ArrayList<Category> getBrands() {
        return CreditCardBrands;
    }

    public void setRequiresSecurityCode(boolean value) {
        requiresSecurityCode = value;
    }


    public void setAllowSavingCards(boolean value) {
        allowSavingCards = value;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The order must match the Parcel constructor: security-code flag first, then card saving.
        boolean[] data = { isRequiresSecurityCode(), isAllowSavingCards() };
        dest.writeBooleanArray(data);

        dest.writeList(Cards);
        dest.writeList(CreditCardBrands);
    }

    public static final Parcelable.Creator<CreditCardsAndSettings> CREATOR = new Parcelable.Creator<CreditCardsAndSettings>() {
        @Override
        public CreditCardsAndSettings createFromParcel(Parcel source) {
            return new CreditCardsAndSettings(source);
        }

        @Override
        public CreditCardsAndSettings[] newArray(int size) {
            return new CreditCardsAndSettings[size];
        }
    };

    public CreditCardsAndSettings(Parcel source) {
        // The array length must equal the two flags written by writeToParcel.
        boolean[] data = new boolean[2];
        source.readBooleanArray(data);
        setRequiresSecurityCode(data[0]);
        setAllowSavingCards(data[1]);

        // readList appends into the existing empty lists, cards first and brands second, matching
        // the write order.
        source.readList(Cards, CreditCard.class.getClassLoader());
        source.readList(CreditCardBrands, Category.class.getClassLoader());
    }

    public CreditCardsAndSettings() { }

    @Override
    public void parseXml(XmlPullParser parser, String baseElement) throws XmlPullParserException, IOException {
        // Starts with the event after the current one, so the caller is expected to have the
        // parser on the base element's start tag.
        int eventType = parser.next();
        String elementName;
        BundleBackedList result;

        while (XmlUtils.shouldContinue(parser, eventType, baseElement)) {
            if (eventType == XmlPullParser.START_TAG) {
                elementName = XmlUtils.currentLocalName(parser);
                // Lowercasing with Locale.US makes the match case-insensitive, so
                // "RequireSecurityCode" and "requiresecuritycode" both match.
                elementName = elementName.toLowerCase(Locale.US);
                if (elementName.equals("requiresecuritycode")) {
                    // Boolean.valueOf yields true only for "true" in any case; any other text
                    // gives false.
                    setRequiresSecurityCode(Boolean.valueOf(parser.nextText()));
                }
                else if (elementName.equals("allowsavingcards")) {
                    setAllowSavingCards(Boolean.valueOf(parser.nextText()));
                }
                else if (elementName.equals("brands")) {
                    result = XmlUtils.parseList(parser, "Brand", "Brands", Category.class);
                    // Cleared first, so a repeated element replaces the earlier list instead of
                    // adding to it.
                    CreditCardBrands.clear();
                    CreditCardBrands.addAll((ArrayList<Category>)result.getItems());
                }
                else if (elementName.equals("cards")) {
                    result = XmlUtils.parseList(parser, "Card", "Cards", CreditCard.class);
                    Cards.clear();
                    Cards.addAll((ArrayList<CreditCard>)result.getItems());
                }
            }
            // Unknown start tags are skipped, but the loop still visits their child elements.
            eventType = parser.next();
        }
    }
}
