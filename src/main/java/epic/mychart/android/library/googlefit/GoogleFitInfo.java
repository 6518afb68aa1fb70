package epic.mychart.android.library.googlefit;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.trackmyhealth.FlowsheetDataType;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.TextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Contains information about Google Fit.
 */
public class GoogleFitInfo implements IParcelable
{
    /**
     * One process-wide instance, which may be null until setInstance is called.
     */
    private static GoogleFitInfo instance = null;
    /**
     * Gets the global instance.
     * @return  The global GoogleFitInfo object.
     */
    public static GoogleFitInfo getInstance()
    {
        return instance;
    }

    /**
     * Sets the global instance of the GoogleFitInfo object.
     * @param info  The info object.
     */
    public static void setInstance(@Nullable GoogleFitInfo info)
    {
        instance = info;
    }

    private final List<AllowedRowInformation> allowedRows = new ArrayList<>();
    private final List<LinkedDevice> devices = new ArrayList<>();
    private LinkInformation linkInformation = new LinkInformation();

    private boolean allowExternalLinking;
    private int maxSyncDays;
    private int[] enabledRows = null;
    /**
     * Built lazily from allowedRows by getUnitsByRow and not cleared afterwards, so rows applied
     * later are not reflected.
     */
    private HashMap unitsByRow;

    /**
     * Gets the maximum number of days data can be synced.
     * @return  The maximum sync days.
     */
    public int getMaxSyncDays()
    {
        // Zero or a negative value means unset and falls back to 90 days. For example, 0 gives 90
        // and 30 gives 30.
        return maxSyncDays > 0 ? maxSyncDays : 90;
    }

    /**
     * Returns a boolean value that informs the caller whether the user is allowed to link to a device.
     * @return A boolean value that informs the caller whether the user is allowed to link to a device.
     */
    public boolean isAllowExternalLinking()
    {
        return allowExternalLinking;
    }

    /**
     * Get this user's list of linked devices, if there are any.
     * @return The user's list of linked devices.
     */
    public List<LinkedDevice> getDevices()
    {
        return devices;
    }

    /**
     * Sets the allowed rows and the rows that are enabled for syncing to Google Fit.
     * @param rows  The list of rows that are available to sync to Google Fit.
     */
    private void applyAllowedRows(List<AllowedRowInformation> rows)
    {
        // Rebuilds both allowedRows and enabledRows from scratch, so a second AllowedRows element
        // replaces the first.
        List<Integer> enabledRowsList = new ArrayList<>();
        allowedRows.clear();
        AllowedRowInformation systolic = null;
        AllowedRowInformation diastolic = null;
        for (AllowedRowInformation row : rows)
        {
            FlowsheetDataType type = row.getDataType();
            if (type == FlowsheetDataType.SYSTOLIC)
            {
                systolic = row;
            }
            else if (type == FlowsheetDataType.DIASTOLIC)
            {
                diastolic = row;
            }
            else
            {
                allowedRows.add(row);
                // Only rows whose type reports itself as a Google Fit row are enabled; all
                // non-blood-pressure rows stay allowed either way.
                if (type.isGoogleFitRow())
                {
                    enabledRowsList.add(type.getValue());
                }
            }
        }
        // The Systolic and Diastolic values are added last, and only when both are present.
        if (systolic != null && diastolic != null)
        {
            allowedRows.add(systolic);
            allowedRows.add(diastolic);
            enabledRowsList.add(FlowsheetDataType.SYSTOLIC.getValue());
            enabledRowsList.add(FlowsheetDataType.DIASTOLIC.getValue());
        }

        // For example, types A, SYSTOLIC, B, DIASTOLIC give enabled values A, B, SYSTOLIC,
        // DIASTOLIC, assuming A and B are Google Fit rows.
        setEnabledRows(enabledRowsList.stream().mapToInt(Integer::intValue).toArray());
    }

    /**
     * Get the LinkInformation object associated with this object.
     * @return the LinkInformation object associated with this object.
     */
    public LinkInformation getLinkInformation()
    {
        return linkInformation;
    }

    /**
     * Loads data from xml.
     * @param xpp   The XmlPullParser that is currently parsing the xml.
     * @param tag   The tag to stop loading data at.
     * @throws IOException
     * @throws XmlPullParserException
     */
    @Override
    public void parse(@NonNull XmlPullParser xpp, @NonNull String tag) throws IOException, XmlPullParserException
    {
        int xmlEventType;
        do
        {
            xmlEventType = xpp.next();

            if (xmlEventType == XmlPullParser.START_TAG)
            {
                String xmlTagName = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(xpp));
                switch (xmlTagName)
                {
                    case "maxsyncdays":
                        try
                        {
                            // Values of 0 or less are stored as they are; getMaxSyncDays still
                            // reports 90 for them.
                            setMaxSyncDays(Integer.parseInt(xpp.nextText()));
                        }
                        catch (NumberFormatException e)
                        {
                            // Default is 90 days.
                            setMaxSyncDays(90);
                        }
                        break;
                    case "linkinformation":
                        // Parses into the existing LinkInformation object, so fields missing from
                        // the XML keep their previous values.
                        linkInformation.parseXml(xpp, "LinkInformation");
                        break;
                    case "allowedrows":
                        List<AllowedRowInformation> allowedRowList = XmlUtils.parseList
                                (xpp, "RowInformation", "AllowedRows", AllowedRowInformation.class).getItems();
                        applyAllowedRows(allowedRowList);
                        break;
                    case "allowexternalaccountlinking":
                        allowExternalLinking = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "devices":
                        setDevices(XmlUtils.parseList(xpp, "Device", "Devices", LinkedDevice.class).getItems());
                        break;
                }
            }
        } while (XmlUtils.shouldContinue(xpp, xmlEventType, tag));

        // Linking is forced off when there is nothing to sync, even if the XML allowed it.
        if (allowedRows.isEmpty() || enabledRows == null || enabledRows.length == 0)
        {
            allowExternalLinking = false;
        }
    }

    /**
     * Sets the maximum days data can be synced.
     * @param maxSyncDays    The maximum sync days.
     */
    private void setMaxSyncDays(int maxSyncDays)
    {
        this.maxSyncDays = maxSyncDays;
    }

    /**
     * Creates an instance from the data in a parcel.
     * @param jsonObject The parcel to read the data from.
     */
    public GoogleFitInfo(@NonNull Parcel jsonObject)
    {
        // The array length must be 1 to match the single boolean written by writeToParcel.
        boolean[] allowedInRemindersArray = new boolean[]{allowExternalLinking};
        jsonObject.readBooleanArray(allowedInRemindersArray);
        this.allowExternalLinking = allowedInRemindersArray[0];
        // The read order must mirror writeToParcel exactly: flag, rows, devices, link info, max
        // days, then the enabled row count and array.
        jsonObject.readTypedList(allowedRows, AllowedRowInformation.CREATOR);
        jsonObject.readTypedList(devices, LinkedDevice.CREATOR);
        linkInformation = jsonObject.readParcelable(LinkInformation.class.getClassLoader());
        maxSyncDays = jsonObject.readInt();
        int numEnabledRows = jsonObject.readInt();
        // A count of 0 leaves enabledRows null, so an empty array written out is read back as
        // null.
        if (numEnabledRows > 0)
        {
            enabledRows = new int[numEnabledRows];
            // readIntArray needs an array of the same length as the one written, which is why the
            // count is written first.
            jsonObject.readIntArray(enabledRows);
        }
    }

    public void setEnabledRows(int[] enabledRows)
    {
        this.enabledRows = enabledRows;
    }

    public int[] getEnabledRows()
    {
        return enabledRows;
    }

    public GoogleFitInfo() {}

    /**
     * Copies the elements into the final list, so later changes to the argument list do not affect
     * this object.
     */
    public void setDevices(List<LinkedDevice> devices)
    {
        this.devices.clear();
        this.devices.addAll(devices);
    }

    /**
     * Gets a map containing the rows (key) and the associated units (value).
     * @return a map containing the rows (key) and the associated units (value).
     */
    public HashMap getUnitsByRow()
    {
        if (unitsByRow == null)
        {
            unitsByRow = new HashMap<>();
            for (AllowedRowInformation rowInfo : allowedRows)
            {
                String unit = rowInfo.getUnit();
                if (!StringUtils.isNullOrWhiteSpace(unit))
                {
                    // Keys are the row's integer type value. Rows with a blank unit are left out,
                    // and a duplicate type keeps the last unit.
                    unitsByRow.put(rowInfo.getDataType().getValue(), unit);
                }
            }
        }
        return unitsByRow;
    }

    /**
     * Describes the special objects contained in this parcelable.
     * @return Always 0.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the data in this object to a parcel.
     * @param container The parcel to write data to.
     * @param i The flags that specify extra information if necessary.
     */
    @Override
    public void writeToParcel(@NonNull Parcel container, int i)
    {
        boolean[] allowedInRemindersArray = new boolean[]{allowExternalLinking};
        container.writeBooleanArray(allowedInRemindersArray);
        container.writeTypedList(allowedRows);
        container.writeTypedList(devices);
        container.writeParcelable(linkInformation, i);
        container.writeInt(maxSyncDays);

        if (enabledRows != null && enabledRows.length > 0)
        {
            container.writeInt(enabledRows.length);
            container.writeIntArray(enabledRows);
        }
        else
        {
            container.writeInt(0);
        }
    }

    /**
     * The interface that must be implemented and provided as a public CREATOR field that generates instances of the
     * Parcelable class from a {@link Parcel}.
     */
    public static final Parcelable.Creator<GoogleFitInfo> CREATOR = new Parcelable.Creator<GoogleFitInfo>()
    {
        @Override
        public GoogleFitInfo createFromParcel(Parcel source)
        {
            return new GoogleFitInfo(source);
        }

        @Override
        public GoogleFitInfo[] newArray(int size)
        {
            return new GoogleFitInfo[size];
        }
    };
}
