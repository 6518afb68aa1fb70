/*
 * Holds one flowsheet parsed from server XML, with its dates, status, entry mode and type,
 * instructions, row groups and rows, and carries it between Android components as a Parcelable.
 * Row groups list row ids that are resolved through a lazily built id-to-row map. From these, the
 * class derives a cached list of visible groups that keeps a single systolic and a single
 * diastolic row, and cached checks for a blood-pressure pair and an insulin bolus/basal pair.
 * Callers can insert synthetic metadata rows after blood glucose and VO2 max rows, and remove them
 * again, before the flowsheet is shown or sent on.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.graphics.GraphLegend;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.TextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * A class representing a flowsheet.
 *
 */
public class Flowsheet implements IParcelable {
    /**
     * Each group holds row ids rather than rows; the ids are looked up in rowMap, so every id is
     * expected to name a row in rows.
     */
    private final List rowGroups = new ArrayList();
    private final List rows = new ArrayList();
    private Date startDate;
    private String episodeId;
    private FlowsheetEntryMode entryMode;
    private String instructions;
    private FlowsheetEntryType entryType;
    private String name;
    private Date endDate;
    private FlowsheetStatus status;

    /**
     * Each *Found value is a cached answer that is only meaningful once the matching *Checked flag
     * is true; nothing resets these flags once they are set.
     */
    private boolean linkedPairFound;
    private boolean linkedPairChecked;
    private boolean secondaryPairFound;
    private boolean secondaryPairChecked;

    /**
     * Row id to row, built on first use from rows. After that it is kept in step only by
     * addFakeMetadataRows and removeFakeMetadataRows.
     */
    private Map rowMap;
    /**
     * Cache filled by the first call to getVisibleRowGroups; later changes to rowGroups or rows do
     * not rebuild it.
     */
    private List visibleRowGroups;

    public Flowsheet(){
        linkedPairFound = false;
        linkedPairChecked = false;
        secondaryPairFound = false;
        secondaryPairChecked = false;
    }

    private void setEntryMode(FlowsheetEntryMode entryMode) {
        this.entryMode = entryMode;
    }

    private void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return this.endDate;
    }

    private void setEntryType(FlowsheetEntryType entryType) {
        this.entryType = entryType;
    }

    private void setName(String name) {
        this.name = name;
    }

    /**
     * A flowsheet can be edited only while its status is ACTIVE and its entries are not synced
     * from a device.
     */
    public boolean isEditable() {
        return isActive() && !isDeviceSynced();
    }

    private void setStatus(FlowsheetStatus status) {
        this.status = status;
    }

    /**
     * Each line-break style becomes an HTML break before Html.fromHtml, which would otherwise fold
     * raw newlines into spaces. "\r\n" is replaced first so a CRLF yields one break, not two. Null
     * or blank input is stored as "".
     */
    private void setInstructions(String instructions) {
        if (!StringUtils.isNullOrWhiteSpace(instructions)) {
            this.instructions = Html.fromHtml(instructions
                    .replace("\r\n", "<br />")
                    .replace("\r", "<br />")
                    .replace("\n", "<br />")).toString();
        } else {
            this.instructions = "";
        }
    }

    /**
     * Copies the parsed items into the final list, so references to the rows list that are already
     * held stay valid.
     */
    private void setRows(List arrayList) {
        this.rows.clear();
        this.rows.addAll(arrayList);
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. The row map, visible groups
     * and pair flags are not parcelled; the derived values are rebuilt lazily, and the flags start
     * unchecked.
     */
    public Flowsheet(Parcel in){
        this.endDate = DateUtil.dateFromMillis(in.readLong());
        this.entryMode = FlowsheetEntryMode.toEntryMode(in.readInt());
        this.entryType = FlowsheetEntryType.toEntryType(in.readInt());
        this.episodeId = in.readString();
        this.instructions = in.readString();
        this.name = in.readString();
        in.readList(rowGroups, FlowsheetRowGroup.class.getClassLoader());
        in.readList(rows, FlowsheetRow.class.getClassLoader());
        this.startDate = DateUtil.dateFromMillis(in.readLong());
        this.status = FlowsheetStatus.toStatus(in.readInt());

    }

    private void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    private void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Reads child elements until XmlUtils.shouldContinue reports the closing endTagName. Tag names
     * are lower-cased, so matching ignores case, and unknown tags are skipped.
     */
    @Override
    public void parseXml(XmlPullParser xpp, String endTagName) throws IOException, XmlPullParserException {
        int eventType;
        do {
            eventType = xpp.next();
            if(eventType == XmlPullParser.START_TAG){
                String attName = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(xpp));
                switch(attName){
                    case "enddate":
                        // A blank date leaves the field unchanged, which is null on a newly built
                        // flowsheet.
                        String date = xpp.nextText();
                        if(!StringUtils.isNullOrWhiteSpace(date))
                        {
                            this.setEndDate( DateUtil.parseDate(date, DateUtil.DateFormatType.SERVER_DATE));
                        }
                        break;
                    case "status":
                        this.setStatus(FlowsheetStatus.toStatus(FlowsheetValueParser.toInt(xpp.nextText())));
                        break;
                    case "startdate":
                        date = xpp.nextText();
                        if(!StringUtils.isNullOrWhiteSpace(date))
                        {
                            this.setStartDate( DateUtil.parseDate(date, DateUtil.DateFormatType.SERVER_DATE));
                        }
                        break;
                    case "entrymode":
                        this.setEntryMode(FlowsheetEntryMode.toEntryMode(FlowsheetValueParser.toInt(xpp.nextText())));
                        break;
                    case "entrytype":
                        this.setEntryType(FlowsheetEntryType.toEntryType(FlowsheetValueParser.toInt(xpp.nextText())));
                        break;
                    case "name":
                        this.setName(xpp.nextText());
                        break;
                    case "rowgroups":
                        // parseList is given the item element name and the container name at which
                        // it stops, and it consumes the whole RowGroups or Rows subtree.
                        this.setRowGroups(XmlUtils.parseList(xpp, "FlowsheetRowGroup", "RowGroups", FlowsheetRowGroup.class).getItems());
                        break;
                    case "rows":
                        this.setRows(XmlUtils.parseList(xpp, "FlowsheetRow", "Rows", FlowsheetRow.class).getItems());
                        break;
                    case "instructions":
                        this.setInstructions(xpp.nextText());
                        break;
                    case "episodeid":
                        this.setEpisodeId(xpp.nextText());
                        break;
                    default:
                        break;
                }
            }
        } while(XmlUtils.shouldContinue(xpp, eventType, endTagName));
    }

    private void setRowGroups(List arrayList) {
        this.rowGroups.clear();
        this.rowGroups.addAll(arrayList);
    }

    /**
     * Built once; a repeated call returns at once. If two rows share an id, the later row in the
     * list wins.
     */
    private void buildRowMap() {
        if (rowMap != null)
        {
            return;
        }

        rowMap = new HashMap();

        for (FlowsheetRow row : (List<FlowsheetRow>) getRows())
        {
            rowMap.put(row.getRowId(), row);
        }
    }

    /**
     * Returns new group objects, leaving the parsed groups untouched. Across all groups, only the
     * first systolic row met and the first diastolic row met are kept, and every other row id is
     * copied. Groups left with no ids are dropped.
     */
    private List buildVisibleGroups(List rowGroups) {
        List visibleRowGroups = new ArrayList();
        boolean linkedRowsAdded = false;
        boolean secondaryRowsAdded = false;
        for (FlowsheetRowGroup rowGroup : (List<FlowsheetRowGroup>) rowGroups)
        {
            FlowsheetRowGroup newRowGroup = new FlowsheetRowGroup();

            List rowIds = rowGroup.getRowIds();

            // Walks each group backwards and inserts at index 0, so kept ids keep their original
            // order. For example, [A, Sys, Dia] becomes [A, Sys, Dia], and a later group [Sys2, B]
            // becomes [B].
            for (int i = rowIds.size() - 1; i >= 0; i--)
            {
                String rowId = (String)rowIds.get(i);
                FlowsheetRow row = (FlowsheetRow)rowMap.get(rowId);

                if (row.isSystolic())
                {
                    if (!linkedRowsAdded)
                    {
                        newRowGroup.getRowIds().add(0, rowId);
                        linkedRowsAdded = true;
                    }
                }
                else if (row.isDiastolic())
                {
                    if (!secondaryRowsAdded)
                    {
                        newRowGroup.getRowIds().add(0, rowId);
                        secondaryRowsAdded = true;
                    }
                }
                else
                {
                    newRowGroup.getRowIds().add(0, rowId);
                }
            }

            // The group's id and name are copied only when it keeps at least one row.
            if (newRowGroup.getRowIds().size() > 0)
            {
                newRowGroup.setId(rowGroup.getId());
                newRowGroup.setName(rowGroup.getName());
                visibleRowGroups.add(newRowGroup);
            }
        }

        return visibleRowGroups;
    }

    /**
     * After each blood glucose row (only when not in day entry mode) and each VO2 max row, inserts
     * a metadata row and registers it in rowMap. The row groups are left unchanged.
     */
    public void addFakeMetadataRows(Context context) {
        buildRowMap();

        ArrayList<Integer> metadataRowIndexes = new ArrayList<Integer>();

        // Indexes are gathered from last to first. Inserting after a higher index therefore never
        // shifts a lower one still waiting to be handled.
        for (int i = rows.size() - 1; i >= 0; i--) {
            FlowsheetDataType dataType = FlowsheetDataType.toDataType(((FlowsheetRow)rows.get(i)).getCustomListId());
            if ((dataType == FlowsheetDataType.BLOOD_GLUCOSE && !isDayEntryMode()) ||
                    dataType == FlowsheetDataType.VO2_MAX) {
                // If a metadata row already follows this row, it is skipped, so calling the method
                // again adds nothing twice.
                if (rows.size() > i + 1) {
                    FlowsheetRow nextRow = (FlowsheetRow)rows.get(i + 1);
                    if (nextRow instanceof FlowsheetFakeMetadataRow) {
                        continue;
                    }
                }

                metadataRowIndexes.add(i);
            }
        }

        // Worked example: rows [G1, G2], both glucose, give indexes [1, 0]. Inserting at 2 gives
        // [G1, G2, M2], and inserting at 1 gives [G1, M1, G2, M2].
        for (int rowIndex : metadataRowIndexes) {
            FlowsheetRow row = (FlowsheetRow)rows.get(rowIndex);
            FlowsheetDataType dataType = FlowsheetDataType.toDataType(row.getCustomListId());
            FlowsheetRow metadataRow = null;
            if (dataType == FlowsheetDataType.BLOOD_GLUCOSE) {
                metadataRow = new FlowsheetFakeMetadataRow(context, GraphLegend.MetadataType.BLOOD_GLUCOSE, row);
            } else if (dataType == FlowsheetDataType.VO2_MAX) {
                metadataRow = new FlowsheetFakeMetadataRow(context, GraphLegend.MetadataType.VO2_MAX, row);
            }

            if (metadataRow != null) {
                rows.add(rowIndex + 1, metadataRow);
                rowMap.put(metadataRow.getRowId(), metadataRow);
            }
        }
    }


    public FlowsheetEntryMode getEntryMode() {
        return entryMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public FlowsheetEntryType getEntryType() {
        return entryType;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getName() {
        return name;
    }

    /**
     * Example of the merge: visible groups [{Sys, Dia}, placeholder {X}] become [{Sys, Dia, X}].
     * Any other shape is cached and returned exactly as buildVisibleGroups produced it.
     */
    public List getVisibleRowGroups() {
        if (visibleRowGroups != null)
        {
            return visibleRowGroups;
        }

        buildRowMap();

        List rawVisibleRowGroups = buildVisibleGroups(rowGroups);
        // The merge is tried only when there are exactly two visible groups.
        if (rawVisibleRowGroups.size() != 2)
        {
            visibleRowGroups = rawVisibleRowGroups;
            return rawVisibleRowGroups;
        }

        FlowsheetRowGroup moreInformationGroup = null;
        FlowsheetRowGroup linkedRowGroup = null;
        for (FlowsheetRowGroup rowGroup : (List<FlowsheetRowGroup>) rawVisibleRowGroups)
        {
            // The placeholder group is the merge target and skips the pair checks.
            if (rowGroup.isPlaceholder())
            {
                moreInformationGroup = rowGroup;
                continue;
            }

            List rowIds = rowGroup.getRowIds();

            // The group that is not a placeholder must hold exactly two rows, and each must be
            // systolic or diastolic, or the merge is abandoned.
            if (rowIds.size() != 2)
            {
                visibleRowGroups = rawVisibleRowGroups;
                return rawVisibleRowGroups;
            }

            for (String rowId : (List<String>)rowIds)
            {
                FlowsheetRow row = (FlowsheetRow) rowMap.get(rowId);
                if (!row.isSystolic() && !row.isDiastolic())
                {
                    visibleRowGroups = rawVisibleRowGroups;
                    return rawVisibleRowGroups;
                }
            }

            linkedRowGroup = rowGroup;
        }

        // The pair's ids go in front of the placeholder's own ids, and the emptied pair group is
        // removed.
        if (moreInformationGroup != null)
        {
            moreInformationGroup.getRowIds().addAll(0, linkedRowGroup.getRowIds());
            rawVisibleRowGroups.remove(linkedRowGroup);
        }

        visibleRowGroups = rawVisibleRowGroups;
        return rawVisibleRowGroups;
    }

    /**
     * Builds the map on first use and returns the live map, not a copy.
     */
    public Map getRowMap() {
        buildRowMap();
        return rowMap;
    }

    public List getRows() {
        return rows;
    }

    public Date getStartDate() {
        return startDate;
    }

    public FlowsheetStatus getStatus() {
        return status;
    }

    /**
     * Answers whether some visible group holds exactly one systolic and one diastolic row. The
     * answer is computed once from getVisibleRowGroups and cached in linkedPairFound.
     */
    public boolean hasLinkedPair() {
        if (linkedPairChecked)
        {
            return linkedPairFound;
        }
        linkedPairChecked = true;

        buildRowMap();

        List<FlowsheetRowGroup> rowGroups = getVisibleRowGroups();
        for (FlowsheetRowGroup rowGroup : rowGroups)
        {
            int systolicCount = 0;
            int diastolicCount = 0;

            List<String> rowIds = rowGroup.getRowIds();
            for (String rowId : rowIds)
            {
                FlowsheetRow row = (FlowsheetRow) getRowMap().get(rowId);

                if (row.isSystolic())
                {
                    systolicCount++;
                }
                else if (row.isDiastolic())
                {
                    diastolicCount++;
                }
            }

            // The first group that matches ends the search. The else-if means a row counts toward
            // systolic or diastolic, never both.
            if (systolicCount == 1 && diastolicCount == 1)
            {
                linkedPairFound = true;
                return true;
            }
        }

        linkedPairFound = false;
        return false;
    }

    /**
     * Checks the parsed rowGroups, not the visible groups. With no groups at all, it falls through
     * to true.
     */
    public boolean hasValidLayout() {
        // A single row group is invalid.
        if (rowGroups.size() == 1) {
            return false;
        }
        // If there are more than 3 row groups, always valid.
        if (rowGroups.size() > 3)
        {
            return true;
        }
        buildRowMap();

        boolean containsLinkedRows = false;
        boolean containsSecondaryRows = false;

        for (FlowsheetRowGroup rowGroup : (List<FlowsheetRowGroup>) rowGroups)
        {
            // Only two-row groups can form a pair. A pair is systolic with diastolic (linked), or
            // bolus with basal (secondary).
            if (rowGroup.getRowIds().size() != 2)
            {
                continue;
            }

            boolean hasSystolic = false;
            boolean hasDiastolic = false;
            boolean hasBolus = false;
            boolean hasBasal = false;

            for (String rowId : (List<String>)rowGroup.getRowIds())
            {
                FlowsheetRow row = (FlowsheetRow) getRowMap().get(rowId);

                if (row.isSystolic())
                {
                    hasSystolic = true;
                }
                if (row.isDiastolic())
                {
                    hasDiastolic = true;
                }
                if (row.isInsulinDeliveryBolus())
                {
                    hasBolus = true;
                }
                if (row.isInsulinDeliveryBasal())
                {
                    hasBasal = true;
                }
            }

            if (hasSystolic && hasDiastolic)
            {
                containsLinkedRows = true;
            }
            if (hasBolus && hasBasal)
            {
                containsSecondaryRows = true;
            }
        }

        // With two row groups, a linked or a secondary pair makes the layout invalid.
        if (rowGroups.size() == 2 && (containsLinkedRows || containsSecondaryRows))
        {
            return false;
        }
        // With three row groups, having both a linked and a secondary pair is invalid.
        if (rowGroups.size() == 3 && containsLinkedRows && containsSecondaryRows)
        {
            return false;
        }

        return true;
    }

    /**
     * Same scan as hasLinkedPair, but for exactly one insulin bolus row and one basal row in a
     * visible group. The answer is cached in secondaryPairFound.
     */
    public boolean hasSecondaryPair() {
        if (secondaryPairChecked)
        {
            return secondaryPairFound;
        }
        secondaryPairChecked = true;

        buildRowMap();

        List<FlowsheetRowGroup> rowGroups = getVisibleRowGroups();
        for (FlowsheetRowGroup rowGroup : rowGroups)
        {
            int bolusCount = 0;
            int basalCount = 0;

            List<String> rowIds = rowGroup.getRowIds();
            for (String rowId : rowIds)
            {
                FlowsheetRow row = (FlowsheetRow) getRowMap().get(rowId);

                if (row.isInsulinDeliveryBolus())
                {
                    bolusCount++;
                }
                else if (row.isInsulinDeliveryBasal())
                {
                    basalCount++;
                }
            }

            if (bolusCount == 1 && basalCount == 1)
            {
                secondaryPairFound = true;
                return true;
            }
        }

        secondaryPairFound = false;
        return false;
    }

    public boolean isActive() {
        return getStatus() == FlowsheetStatus.ACTIVE;
    }

    public boolean isDayEntryMode() {
        return getEntryMode() == FlowsheetEntryMode.DAY;
    }

    public boolean isDeviceSynced() {
        return getEntryType() == FlowsheetEntryType.DEVICE_SYNCED;
    }

    /**
     * Removes every FlowsheetFakeMetadataRow from rows, from rowMap and from the id lists of the
     * parsed row groups.
     */
    public void removeFakeMetadataRows() {
        ArrayList<Integer> metadataRowIndexes = new ArrayList<Integer>();
        ArrayList<String> metadataRowIds = new ArrayList<String>();

        // Indexes are gathered from highest to lowest, so the removals below do not shift indexes
        // still to be removed.
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (rows.get(i) instanceof FlowsheetFakeMetadataRow) {
                metadataRowIndexes.add(i);
                metadataRowIds.add(((FlowsheetRow)rows.get(i)).getRowId());
            }
        }

        // The same metadata id can appear in several groups; each group is searched on its own.
        for(FlowsheetRowGroup rowGroup : (List<FlowsheetRowGroup>)rowGroups)
        {
            ArrayList<Integer> rowIdIndexesToRemove = new ArrayList<Integer>();

            for (String rowId : metadataRowIds) {
                int rowIdIndex = rowGroup.indexOfRowId(rowId);
                if (rowIdIndex >= 0) {
                    rowIdIndexesToRemove.add(rowIdIndex);
                }
            }

            // Remove from the highest index down so earlier indexes stay valid.
            Collections.sort(rowIdIndexesToRemove);
            for (int k = rowIdIndexesToRemove.size() - 1; k >= 0; k--) {
                rowGroup.removeRowIdAt(rowIdIndexesToRemove.get(k));
            }
        }

        // Reaching this loop with entries means metadata rows were added, which builds rowMap
        // through addFakeMetadataRows.
        for (int rowIndex : metadataRowIndexes) {
            rowMap.remove(((FlowsheetRow)rows.get(rowIndex)).getRowId());
            rows.remove(rowIndex);
        }
    }

    /**
     * The write order here must match the read order in the Parcel constructor; changing one
     * without the other would scramble the fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(DateUtil.millisFromDate(endDate));
        dest.writeInt(entryMode.getValue());
        dest.writeInt(entryType.getValue());
        dest.writeString(episodeId);
        dest.writeString(instructions);
        dest.writeString(name);
        dest.writeList(rowGroups);
        dest.writeList(rows);
        dest.writeLong(DateUtil.millisFromDate(startDate));
        dest.writeInt(status.getValue());
    }

    /**
     * Android finds this field by name to rebuild Flowsheet objects, for example when reading an
     * Intent extra.
     */
    public static final Parcelable.Creator<Flowsheet> CREATOR = new Parcelable.Creator<Flowsheet>() {
        @Override
        public Flowsheet createFromParcel(Parcel source) {
            return new Flowsheet(source);
        }

        @Override
        public Flowsheet[] newArray(int size) {
            return new Flowsheet[size];
        }
    };
}
