/*
 * Reads pharmacy preference flags, a mailing address and preferred pharmacies from the child
 * elements of the current XML element, and exposes them through getters. Free text, owning
 * pharmacy and pickup date/time default to true, and integratedOnly defaults to false. Tags that
 * are not listed are skipped, and a missing pharmacy list becomes an empty one.
 * isOwningPharmacyIncluded also depends on the PHARMACY_FILTERING feature.
 */
package epic.mychart.android.library.medications;

import android.text.TextUtils;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;

import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PharmacyPreferencesParser implements XmlParsable {
    private boolean allowFreeTextPharmacy = true;
    private boolean includeOwningPharmacy = true;
    private boolean integratedOnly;
    private boolean showPickupDateTime = true;
    private String mailingAddress;
    private ArrayList preferredPharmacies;

    // Reads the pharmacy preferences from the children of the current element.
    @Override
    public void parseXml(XmlPullParser parser, String namespace) throws IOException, XmlPullParserException {
        // Starts at the event after the parent's start tag. XmlUtils.shouldContinue decides when
        // the loop stops.
        int eventType = parser.next();

        while (XmlUtils.shouldContinue(parser, eventType, namespace)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Lowercasing with Locale.US keeps matching independent of the device locale. For
                // example, "IntegratedOnly" becomes "integratedonly" even under a Turkish locale.
                String name = XmlUtils.currentLocalName(parser).toLowerCase(Locale.US);

                switch (name) {
                    case "allowfreetextpharmacy":
                        // parseBoolean gives true only for "true" in any case. "TRUE" gives true,
                        // while "1" or empty text gives false.
                        allowFreeTextPharmacy = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "includeowningpharmacy":
                        includeOwningPharmacy = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "integratedonly":
                        integratedOnly = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "mailingaddress":
                        ArrayList<String> mailingAddressLines = new ArrayList<>();
                        XmlUtils.collectStrings(parser, eventType, mailingAddressLines, "MailingAddress");
                        // The collected lines are joined with newlines, so two lines "A" and "B"
                        // become "A\nB".
                        mailingAddress = TextUtils.join("\n", mailingAddressLines);
                        break;
                    case "preferredpharmacies":
                        preferredPharmacies = XmlUtils.parseList(parser, "Pharmacy", "PreferredPharmacies", Pharmacy.class).getItems();
                        break;
                    case "showpickupdatetime":
                        showPickupDateTime = Boolean.parseBoolean(parser.nextText());
                        break;
                }
            }
            eventType = parser.next();
        }

        // Makes getPreferredPharmacies return an empty list rather than null after a parse with no
        // pharmacies.
        if (preferredPharmacies == null) {
            preferredPharmacies = new ArrayList(0);
        }
    }

    public String getMailingAddress() {
        return mailingAddress;
    }

    public ArrayList getPreferredPharmacies() {
        return preferredPharmacies;
    }

    public boolean isShowPickupDateTime() {
        return showPickupDateTime;
    }

    public boolean isIntegratedOnly() {
        return integratedOnly;
    }

    public boolean isAllowFreeTextPharmacy() {
        return allowFreeTextPharmacy;
    }

    public boolean isOwningPharmacyIncluded() {
        // The owning pharmacy is included only when the server flag is true and PHARMACY_FILTERING
        // is unavailable.
        boolean featureEnabled = ProxyUser.isFeatureAvailable(EpicServicesAvailable2018.PHARMACY_FILTERING);
        return includeOwningPharmacy && !featureEnabled;
    }
}
