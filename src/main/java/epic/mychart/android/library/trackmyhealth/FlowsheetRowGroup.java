package epic.mychart.android.library.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.TextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An object representing a collection of FlowsheetRowWithReadings objects.
 */
public class FlowsheetRowGroup implements IParcelable {

    /** The ID of the group. */
    private String id;

    /** The name of the group. */
    private String name;

    /** A list of row IDs that this group will contain. */
    private final List<String> rowIds = new ArrayList<>();

    /*
     * Object Lifecycle
     */
    /** Constructor. */
    public FlowsheetRowGroup() {}

    /*
    * Getters
    */
    /**
     * Returns the ID of the group.
     * @return The group ID.
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the name of the group.
     * @return The group name.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the list of row IDs for the group.
     * @return A list of row IDs.
     */
    public List<String> getRowIds() {
        return rowIds;
    }

    /**
     * Returns the index of the row ID in this group.
     * @param rowId The row ID to look for.
     * @return The index of the specified row ID.
     */
    public int indexOfRowId(String rowId) {
        return rowIds.indexOf(rowId);
    }

    /*
     * Setters
     */
    /**
     * Sets the ID of the group.
     * @param idStr The string representation of the ID.
     */
    public void setId(String idStr) {
        id = idStr;
    }

    /**
     * Sets the name of the group.
     * @param nameStr The name of the group.
     */
    public void setName(String nameStr) {
        name = nameStr;
    }

    /**
     * Removes the row ID at the specified index.
     * @param index The index of the row to remove.
     */
    public void removeRowIdAt(int index) {
        // Only too-large indexes are ignored; a negative index still reaches List.remove and
        // throws.
        if (index >= rowIds.size()) return;

        rowIds.remove(index);
    }

    /*
     * Group Helpers
     */
    /**
     * Determines whether or not this group is a placeholder for rows not associated with any group.
     * @return True if this group is a placeholder for non-grouped rows, false if not.
     */
    public boolean isPlaceholder() {
        // Throws if the ID was never set, because getId would return null.
        return getId().equals(NO_GROUP_ID);
    }

    /*
     * Parsing
     */
    /** {@inheritDoc} */
    @Override
    public void parseXml(XmlPullParser parser, String tagToEndOn) throws IOException, XmlPullParserException {
        int currentEventType;

        do {
            currentEventType = parser.next();

            if (currentEventType == XmlPullParser.START_TAG) {
                String currentTag = TextUtil.toLowerCase(XmlUtils.currentLocalName(parser));

                switch (currentTag) {
                    case "id":
                        setId(parser.nextText());
                        break;
                    case "name":
                        setName(parser.nextText());
                        break;
                    case "rowids":
                        // The parser reads the list straight into the final rowIds, so repeated
                        // rowids tags append rather than replace.
                        XmlUtils.collectStrings(parser, currentEventType, rowIds, "RowIDs");
                        break;
                }
            }
        } while (XmlUtils.shouldContinue(parser, currentEventType, tagToEndOn));

    }

    /*
     * Parcelable Implementation
     */
    /** Constructor. Used to create this object from a provided Parcel. */
    public FlowsheetRowGroup(Parcel in) {
        id = in.readString();
        name = in.readString();
        // Read order must match writeToParcel: id, then name, then rowIds.
        in.readStringList(rowIds);
    }

    /** {@inheritDoc} */
    @Override
    public int describeContents() {
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeStringList(rowIds);
    }

    public static final Parcelable.Creator<FlowsheetRowGroup> CREATOR = new Parcelable.Creator<FlowsheetRowGroup>() {
        @Override
        public FlowsheetRowGroup createFromParcel(Parcel in) {
            return new FlowsheetRowGroup(in);
        }

        @Override
        public FlowsheetRowGroup[] newArray(int size) {
            return new FlowsheetRowGroup[size];
        }
    };

    /*
     * Constants
     */
    /** The group ID used for a row that isn't actually in a group. */
    public static final String NO_GROUP_ID = "-1";
}
