/*
 * Holds a named group of flowsheet rows as a group id, a name and an ordered list of row ids,
 * filled from XML by parseXml or from a Parcel. Callers find a row's position with indexOfRowId
 * and drop entries with removeRowAt, and the group id "-1" marks the all-rows group.
 */
package epic.mychart.android.library.trackmyhealth.models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FlowsheetRowGroup implements IParcelable
{
    //region Fields
    private String groupId, name;
    /**
     * Final list that both the Parcel constructor and parseXml fill in place; getRowIds returns
     * this same list, so edits through it change the group.
     */
    private final List<String> rowIds = new ArrayList<>();
    //endregion

    //region Getters
    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public List<String> getRowIds() {
        return rowIds;
    }
    //endregion

    //region Setters
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setName(String name) {
        this.name = name;
    }
    //endregion

    //region Constructors
    public FlowsheetRowGroup(){
    }

    public FlowsheetRowGroup(Parcel source){
        // Read order mirrors writeToParcel: id, name, then the row ids.
        groupId = source.readString();
        name = source.readString();
        source.readStringList(rowIds);
    }
    //endregion

    /**
     * Whether this is the "All Rows" group, identified by the group id "-1".
     */
    public boolean isAllRows()
    {
        return getGroupId().equals("-1");
    }

    //region Properties
    public int indexOfRowId(String rowId)
    {
        // Returns the position of the first matching id, or -1 when the id is not in the group.
        return rowIds.indexOf(rowId);
    }
    //endregion

    //region Methods
    public void removeRowAt(int position)
    {
        // Positions at or past the end are ignored instead of throwing; with three ids, position 3
        // changes nothing and position 1 removes the second id.
        if (position < rowIds.size())
            rowIds.remove(position);
    }
    //endregion

    //region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeString(groupId);
        dest.writeString(name);
        dest.writeStringList(rowIds);
    }

    @SuppressWarnings("hiding rest")
    public static final Parcelable.Creator<FlowsheetRowGroup> CREATOR = new Parcelable.Creator<FlowsheetRowGroup>() {
        @Override
        public FlowsheetRowGroup createFromParcel(Parcel source) {
            return new FlowsheetRowGroup(source);
        }

        @Override
        public FlowsheetRowGroup[] newArray(int size) {
            return new FlowsheetRowGroup[size];
        }
    };
    //endregion

    //region Parsing
    @Override
    public void parseXml(XmlPullParser parser, String endNode)throws IOException, XmlPullParserException{
        // Pulls events until XmlUtils.shouldContinue reports the end of endNode; tag names are
        // matched lowercased, and row ids are collected into rowIds up to the RowIDs end tag.
        int eventType;
        do{
            eventType = parser.next();
            if(eventType == XmlPullParser.START_TAG){
                String name = XmlUtils.currentLocalName(parser);
                switch (TextUtil.toLowerCaseUs(name)){
                    case "id":
                        setGroupId(parser.nextText());
                        break;
                    case "name":
                        setName(parser.nextText());
                        break;
                    case "rowids":
                        XmlUtils.collectStrings(parser, eventType, rowIds, "RowIDs");
                        break;
                }
            }
        }while(XmlUtils.shouldContinue(parser, eventType, endNode));
    }
    //endregion
}
