/*
 * Holds one alert as read from the server before it is turned into a typed model. parseXml fills
 * the fields from the elements inside an alert element. The typed alert constructors then read
 * type, count, patient index, priority and the extra values through the getters. Instances also
 * travel as Parcelables, writing and reading their fields in one fixed order. A newly constructed
 * instance has type NONE, count 0, priority 0, is not persistent and has an empty AlertInfo.
 */
package epic.mychart.android.library.alerts.models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Raw alert data parsed from the server response, used to build the typed alert classes.
 */
public class DummyAlert implements IParcelable
{
    // Additional alert-specific values
    private final AlertInfo alertInfo;

    // The kind of alert
    private AlertType alertType;

    /**
     * Parsed and parcelled like the other fields, but this class exposes no getter for it or for
     * key.
     */
    private boolean isPersistent;

    private int count;
    private String key;
    private int patientIndex;
    private int priority;

    public DummyAlert()
    {
        alertType = AlertType.NONE;
        alertInfo = new AlertInfo();
        isPersistent = false;
        priority = 0;
    }

    /**
     * Sets this alert's patient index
     *
     * @param index The patient's index
     */
    public void setPatientIndex(int index)
    {
        patientIndex = index;
    }

    /**
     * Parses the XML
     *
     * @param xpp The XmlPullParser
     * @param endTag The end tag we are looking for
     *
     * @throws IOException
     * @throws XmlPullParserException
     */
    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException
    {
        // Reads events until XmlUtils.shouldContinue reports the end tag. Element names are
        // lower-cased with the US locale, so matching ignores case, and unrecognised elements are
        // skipped.
        for (int evtType = xpp.next(); XmlUtils.shouldContinue(xpp, evtType, endTag); evtType = xpp.next())
        {
            switch (evtType)
            {
                case XmlPullParser.START_TAG:
                {
                    switch (TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(xpp)))
                    {
                        case "options":
                        {
                            // Hands the parser to AlertInfo, which consumes the nested values up
                            // to the closing Options element.
                            alertInfo.parseXml(xpp, "Options");
                            break;
                        }

                        case "type":
                        {
                            String namespace = xpp.getNamespace();
                            String type = xpp.nextText();

                            // Outside the 2010 service namespace the type arrives as a number,
                            // parsed with Integer.valueOf and mapped by fromInt; inside it the
                            // type is a name mapped by fromString.
                            if (!namespace.equals(XmlUtils.namespaceUri(CustomAsyncTask.Namespace.MyChart_2010_Service)))
                            {
                                alertType = AlertType.fromInt(Integer.valueOf(type));
                            }
                            else
                            {
                                alertType = AlertType.fromString(type);
                            }
                            break;
                        }

                        case "count":
                        {
                            String countString = xpp.nextText();
                            // An empty count gives 0, which makes the built alert hidden;
                            // non-numeric text throws NumberFormatException out of parseXml.
                            count = (TextUtil.isEmpty(countString) ? 0 : Integer.parseInt(countString));
                            break;
                        }

                        case "key":
                        {
                            key = xpp.nextText();
                            break;
                        }

                        case "patientindex":
                        {
                            // ProxyUser.getActiveIndex() is passed as the default, read at parse
                            // time.
                            patientIndex = TextUtil.parseIntOrDefault(xpp.nextText(), ProxyUser.getActiveIndex());
                            break;
                        }

                        case "ispersistent":
                        {
                            // Boolean.valueOf gives true only for the text "true" in any letter
                            // case, so any other text means not persistent.
                            isPersistent = Boolean.valueOf(xpp.nextText());
                            break;
                        }

                        case "priority":
                        {
                            // Unlike count, an empty priority is not mapped to 0: Integer.valueOf
                            // throws NumberFormatException for it.
                            priority = Integer.valueOf(xpp.nextText());
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Constructs a DummyAlert from a parcel.
     */
    public DummyAlert(Parcel in)
    {
        // Fields are read in exactly the order writeToParcel writes them; changing one method
        // without the other misreads every parcelled alert.
        count = in.readInt();
        key = in.readString();
        // The type travels as its integer code from getTypeInt and is restored with fromInt.
        alertType = AlertType.fromInt(in.readInt());
        patientIndex = in.readInt();
        alertInfo = in.readParcelable(AlertInfo.class.getClassLoader());
        // The boolean is stored as a byte, 1 for true and 0 for false.
        isPersistent = in.readByte() != 0;
        priority = in.readInt();
    }

    // region Getters
    /**
     * Gets the AlertInfo object for this DummyAlert.
     *
     * @return The AlertInfo object
     */
    public AlertInfo getAlertInfo()
    {
        return alertInfo;
    }

    /**
     * Gets this alert's AlertType.
     *
     * @return The alert's type
     */
    public AlertType getType()
    {
        return alertType;
    }

    /**
     * Gets the count of this alert.
     *
     * @return The count
     */
    public int getCount()
    {
        return count;
    }

    /**
     * Gets this alert's patient index.
     *
     * @return The patient's index
     */
    public int getPatientIndex()
    {
        return patientIndex;
    }
    // endregion

    // region IParcelable Override Methods (and CREATOR)
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Gets the alert's priority.
     *
     * @return The priority
     */
    public int getPriority()
    {
        return priority;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(count);
        dest.writeString(key);
        dest.writeInt(alertType.getTypeInt());
        dest.writeInt(patientIndex);
        dest.writeParcelable(alertInfo, flags);
        dest.writeByte((byte) (isPersistent? 1 : 0));
        dest.writeInt(priority);
    }

    /**
     * Lets Android rebuild instances through the Parcel constructor from parcels written by
     * writeToParcel.
     */
    public static final Parcelable.Creator<DummyAlert> CREATOR = new Parcelable.Creator<DummyAlert>()
    {
        @Override
        public DummyAlert createFromParcel(Parcel in)
        {
            return new DummyAlert(in);
        }

        @Override
        public DummyAlert[] newArray(int size)
        {
            return new DummyAlert[size];
        }
    };
    // endregion
}
