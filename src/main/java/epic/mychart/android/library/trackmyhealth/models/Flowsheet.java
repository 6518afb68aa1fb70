/*
 * Models a flowsheet parsed from server XML: its dates, entry mode and type, status, instructions,
 * rows and row groups, plus views derived from them. rowsById is an id index that is built from
 * rows on first use and shared by the visible-group, metadata and layout logic.
 * getVisibleRowGroups, hasBloodGlucoseMetadata and hasVo2MaxMetadata each cache their first
 * result, so later changes to rows or groups do not reach them. addMetadataRows inserts
 * FlowsheetFakeMetadataRow entries after qualifying rows, and removeMetadataRows strips them from
 * rows, groups and the index.
 */
package epic.mychart.android.library.trackmyhealth.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.graphics.GraphLegend;
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetEntryMode;
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetEntryType;
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetStatus;
import epic.mychart.android.library.trackmyhealth.supportclasses.TrackMyHealthUtils;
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
 * A class that contains Flowsheet data.
 */
public class Flowsheet implements IParcelable {

    private Date startDate;
    private FlowsheetEntryMode entryMode;
    private FlowsheetEntryType entryType;
    private String episodeId;
    private String instructions;
    private String name;
    /**
     * These lists are final and are refilled in place by the setters and the Parcel reads, so a
     * list reference taken from getRows stays current.
     */
    private final List<FlowsheetRowGroup> rowGroups = new ArrayList<>();
    private final List<FlowsheetRow> rows = new ArrayList<>();
    private Date endDate;
    private FlowsheetStatus status;
    /**
     * Maps row id to row. It is null until ensureRowIndex first runs, and addMetadataRows and
     * removeMetadataRows keep it in step with rows.
     */
    private Map<String, FlowsheetRow> rowsById;
    /**
     * Cached result of getVisibleRowGroups; null means it has not been computed yet.
     */
    private List<FlowsheetRowGroup> visibleRowGroups;
    /**
     * Each ready flag means something only once its matching checked flag is true. These caches
     * are not written to the Parcel, so an object rebuilt from a Parcel recomputes them.
     */
    private boolean bloodGlucoseReady = false;
    private boolean bloodGlucoseChecked = false;
    private boolean vo2MaxReady = false;
    private boolean vo2MaxChecked = false;

    public Flowsheet() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. Dates travel as millisecond longs
     * and enums as their int values.
     */
    public Flowsheet(Parcel parcel) {
        startDate = DateUtil.dateFromMillis(parcel.readLong());
        entryMode = FlowsheetEntryMode.toEntryMode(parcel.readInt());
        entryType = FlowsheetEntryType.toEntryType(parcel.readInt());
        episodeId = parcel.readString();
        instructions = parcel.readString();
        name = parcel.readString();
        parcel.readList(rowGroups, FlowsheetRowGroup.class.getClassLoader());
        parcel.readList(rows, FlowsheetRow.class.getClassLoader());
        endDate = DateUtil.dateFromMillis(parcel.readLong());
        status = FlowsheetStatus.toStatus(parcel.readInt());
    }

    /**
     * Whether the flowsheet is editable. Flowsheets are editable if it is active and not device
     * synced.
     */
    public boolean isEditable() {
        // For example, an active flowsheet whose entry type is DEVICE_SYNCED is not editable.
        return isActive() && !isDeviceSynced();
    }

    public Date getStartDate() {
        return startDate;
    }

    private void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public FlowsheetEntryMode getEntryMode() {
        return entryMode;
    }

    private void setEntryMode(FlowsheetEntryMode entryMode) {
        this.entryMode = entryMode;
    }

    public FlowsheetEntryType getEntryType() {
        return entryType;
    }

    private void setEntryType(FlowsheetEntryType entryType) {
        this.entryType = entryType;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    private void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    public String getInstructions() {
        return instructions;
    }

    private void setInstructions(String instructions) {
        // Any line-break style becomes <br /> before HTML parsing, so breaks survive into the
        // plain text. CRLF is replaced first so that it yields one break rather than two. Null or
        // blank input stores an empty string.
        if (!StringUtils.isNullOrWhiteSpace(instructions)) {
            this.instructions = Html.fromHtml(instructions
                    .replace("\r\n", "<br />")
                    .replace("\r", "<br />")
                    .replace("\n", "<br />"))
                    .toString();
        } else {
            this.instructions = "";
        }
    }

    public String getName() {
        return name;
    }

    private void setName(String name) {
        this.name = name;
    }

    /**
     * Replaces the contents rather than the reference, so the final list keeps its identity.
     */
    private void setRowGroups(List<FlowsheetRowGroup> rowGroups) {
        this.rowGroups.clear();
        this.rowGroups.addAll(rowGroups);
    }

    /**
     * The flowsheet's row groups minus some special rows
     */
    public List<FlowsheetRowGroup> getVisibleRowGroups() {
        // The first computed list is returned on every later call. Its groups are mutated below,
        // so all callers share that one instance.
        if (visibleRowGroups != null) {
            return visibleRowGroups;
        }

        // filterRowGroups looks rows up in rowsById, so the index must exist first.
        ensureRowIndex();

        List<FlowsheetRowGroup> groups = filterRowGroups(rowGroups);

        // Merging is tried only when exactly two filtered groups remain; any other count is
        // returned unchanged.
        if (groups.size() != 2) {
            visibleRowGroups = groups;
            return groups;
        }

        FlowsheetRowGroup allRowsGroup = null;
        FlowsheetRowGroup nonAllRowsGroup = null;

        // A merge needs one group flagged isAllRows plus one other group of exactly two ids, each
        // resolving to a type-32007 or special-type row; ids with no row are ignored. Any other
        // shape returns the filtered groups unmerged.
        for (FlowsheetRowGroup group : groups) {
            if (group.isAllRows()) {
                allRowsGroup = group;
                continue;
            }

            if (group.getRowIds().size() != 2) {
                visibleRowGroups = groups;
                return groups;
            }

            nonAllRowsGroup = group;

            for (String rowId : group.getRowIds()) {
                FlowsheetRow row = rowsById.get(rowId);

                if (row == null) {
                    continue;
                }

                if (!(row.isType32007() || row.isSpecialType())) {
                    visibleRowGroups = groups;
                    return groups;
                }
            }
        }

        if (allRowsGroup != null && nonAllRowsGroup != null) {
            // The pair's ids are prepended to the all-rows group and the pair's group is dropped.
            // For example, all-rows [A,B] and pair [G,S] become one group [G,S,A,B]. These are the
            // new group objects built by filterRowGroups, not the entries of rowGroups.
            allRowsGroup.getRowIds().addAll(0, nonAllRowsGroup.getRowIds());
            groups.remove(nonAllRowsGroup);
        }

        visibleRowGroups = groups;
        return groups;
    }

    /**
     * Built only once; replacing rows later does not rebuild it. When two rows share an id, the
     * later row wins.
     */
    private void ensureRowIndex() {
        if (rowsById == null) {
            Map<String, FlowsheetRow> map = rowsById = new HashMap<>();

            for (FlowsheetRow row : getRows()) {
                map.put(row.getRowId(), row);
            }
        }
    }

    /**
     * Builds new groups holding only ids that resolve to a row. Across all groups it keeps a
     * single type-32007 row and a single special-type row. Ids are walked from the end and each
     * kept id is inserted at the front, so order is preserved and the last such row of the
     * earliest group holding one survives. For example, [X(32007), Y, Z(32007)] becomes [Y, Z].
     */
    private List<FlowsheetRowGroup> filterRowGroups(List<FlowsheetRowGroup> rowGroups) {
        List<FlowsheetRowGroup> result = new ArrayList<>();
        // These flags persist across groups, so a later group's type-32007 or special row is
        // dropped once an earlier group has kept one.
        boolean first32007 = false;
        boolean firstSpecialRow = false;

        for (FlowsheetRowGroup group : rowGroups) {
            FlowsheetRowGroup filteredGroup = new FlowsheetRowGroup();
            List<String> rowIds = group.getRowIds();

            for (int i = rowIds.size() - 1; i >= 0; --i) {
                String rowId = rowIds.get(i);
                FlowsheetRow row = rowsById.get(rowId);

                if (row == null) {
                    continue;
                }

                if (row.isType32007()) {
                    if (!first32007) {
                        filteredGroup.getRowIds().add(0, rowId);
                        first32007 = true;
                    }
                } else if (row.isSpecialType()) {
                    if (!firstSpecialRow) {
                        filteredGroup.getRowIds().add(0, rowId);
                        firstSpecialRow = true;
                    }
                } else {
                    filteredGroup.getRowIds().add(0, rowId);
                }
            }

            // Groups left empty are omitted; kept groups copy only the id and name of their source
            // group.
            if (!filteredGroup.getRowIds().isEmpty()) {
                filteredGroup.setGroupId(group.getGroupId());
                filteredGroup.setName(group.getName());
                result.add(filteredGroup);
            }
        }

        return result;
    }

    /**
     * Returns the live index map, so edits made by a caller affect every later lookup.
     */
    public Map<String, FlowsheetRow> getRowsById() {
        ensureRowIndex();
        return rowsById;
    }

    public List<FlowsheetRow> getRows() {
        return rows;
    }

    private void setRows(List<FlowsheetRow> rows) {
        this.rows.clear();
        this.rows.addAll(rows);
    }

    public Date getEndDate() {
        return endDate;
    }

    private void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public FlowsheetStatus getStatus() {
        return status;
    }

    private void setStatus(FlowsheetStatus status) {
        this.status = status;
    }

    /**
     * True when some visible group holds exactly one type-32007 row and exactly one special-type
     * row; other rows may also be present. The first call fixes the answer for the object's
     * lifetime.
     */
    public boolean hasBloodGlucoseMetadata() {
        if (bloodGlucoseChecked) {
            return bloodGlucoseReady;
        }

        // Set before computing, so a false result is cached as well.
        bloodGlucoseChecked = true;
        ensureRowIndex();

        for (FlowsheetRowGroup rowGroup : getVisibleRowGroups()) {
            int count32007 = 0;
            int countSpecialRow = 0;

            for (String rowId : rowGroup.getRowIds()) {
                FlowsheetRow row = getRowsById().get(rowId);

                if (row == null) {
                    continue;
                }

                // Because of the else-if, a row that is both types counts only as type 32007.
                if (row.isType32007()) {
                    count32007++;
                } else if (row.isSpecialType()) {
                    countSpecialRow++;
                }
            }

            if (count32007 == 1 && countSpecialRow == 1) {
                return bloodGlucoseReady = true;
            }
        }

        return bloodGlucoseReady = false;
    }

    /**
     * Uses the same scheme with primary and secondary rows. For example, a group with one primary,
     * one secondary and three other rows qualifies, while a group with two primaries does not.
     */
    public boolean hasVo2MaxMetadata() {
        if (vo2MaxChecked) {
            return vo2MaxReady;
        }

        vo2MaxChecked = true;
        ensureRowIndex();

        for (FlowsheetRowGroup rowGroup : getVisibleRowGroups()) {
            int countPrimaryRow = 0;
            int countSecondaryRow = 0;

            for (String rowId : rowGroup.getRowIds()) {
                FlowsheetRow row = getRowsById().get(rowId);

                if (row == null) {
                    continue;
                }

                if (row.isPrimaryType()) {
                    countPrimaryRow++;
                } else if (row.isSecondaryType()) {
                    countSecondaryRow++;
                }
            }

            if (countPrimaryRow == 1 && countSecondaryRow == 1) {
                return vo2MaxReady = true;
            }
        }

        return vo2MaxReady = false;
    }

    /**
     * Whether the flowsheet status is active.
     */
    public boolean isActive() {
        return getStatus() == FlowsheetStatus.ACTIVE;
    }

    /**
     * Determines if a Flowsheet is a day entry.
     */
    public boolean isDayEntry() {
        return getEntryMode() == FlowsheetEntryMode.DAY;
    }

    /**
     * Determines if a Flowsheet is synced with a device.
     */
    public boolean isDeviceSynced() {
        return getEntryType() == FlowsheetEntryType.DEVICE_SYNCED;
    }

    /**
     * Whether the flowsheet uses the split layout, based on the number of row groups and the
     * metadata row pairs they contain.
     */
    public boolean hasSplitLayout() {
        // Works on the raw rowGroups, not the visible ones. One group gives false and more than
        // three gives true; two or three groups depend on the metadata pairs found below.
        if (rowGroups.size() == 1) {
            return false;
        }

        if (rowGroups.size() > 3) {
            return true;
        }

        ensureRowIndex();

        boolean hasBloodGlucoseMetadata = false;
        boolean hasVO2MaxMetadata = false;

        // Only groups of exactly two ids are examined. A group can raise both kinds of pair, and a
        // single row may set several flags.
        for (FlowsheetRowGroup group : rowGroups) {
            if (group.getRowIds().size() != 2) {
                continue;
            }

            boolean has32007 = false;
            boolean hasSpecialRow = false;
            boolean hasPrimaryRow = false;
            boolean hasSecondaryRow = false;

            for (String rowId : group.getRowIds()) {
                FlowsheetRow row = getRowsById().get(rowId);

                if (row == null) {
                    continue;
                }

                if (row.isType32007()) {
                    has32007 = true;
                }

                if (row.isSpecialType()) {
                    hasSpecialRow = true;
                }

                if (row.isPrimaryType()) {
                    hasPrimaryRow = true;
                }

                if (row.isSecondaryType()) {
                    hasSecondaryRow = true;
                }
            }

            if (has32007 && hasSpecialRow) {
                hasBloodGlucoseMetadata = true;
            }

            if (hasPrimaryRow && hasSecondaryRow) {
                hasVO2MaxMetadata = true;
            }
        }

        // For example, groups [A,B,C] and [G,S], with G of type 32007 and S special, give false.
        if (rowGroups.size() == 2 && (hasBloodGlucoseMetadata || hasVO2MaxMetadata)) {
            return false;
        }

        // With three groups the result is false only when both pairs were found. With zero groups,
        // or two groups and no pair, this returns true.
        return rowGroups.size() != 3 || !hasBloodGlucoseMetadata || !hasVO2MaxMetadata;
    }

    /**
     * Inserts a fake metadata row right after each 32069 row, and after each 32012 row unless this
     * is a day entry. A row already followed by a fake row is skipped, so repeated calls add no
     * duplicates. Row groups are not changed.
     */
    public void addMetadataRows(Context context) {
        ensureRowIndex();

        ArrayList<Integer> indices = new ArrayList<>();

        // Indices are collected in descending order, so inserting at index+1 below never shifts a
        // row still waiting to be processed. For example, with hits at 1 and 3, the insert after 3
        // happens first, then the insert after 1.
        for (int i = rows.size() - 1; i >= 0; --i) {
            FlowsheetRow row = rows.get(i);
            int rowType = row.getTypeCode();

            if ((rowType == 32012 && !isDayEntry()) || rowType == 32069) {
                // The size check guards the last row, which has no successor to inspect.
                if (rows.size() <= i + 1 || !(rows.get(i + 1) instanceof FlowsheetFakeMetadataRow)) {
                    indices.add(i);
                }
            }
        }

        for (int index : indices) {
            FlowsheetRow row = rows.get(index);
            int rowType = row.getTypeCode();
            FlowsheetFakeMetadataRow rowTrigger = null;

            // The type code selects the metadata kind: 32012 gives BLOOD_GLUCOSE and 32069 gives
            // VO2_MAX.
            if (rowType == 32012) {
                rowTrigger = new FlowsheetFakeMetadataRow(context, GraphLegend.MetadataType.BLOOD_GLUCOSE, row);
            } else if (rowType == 32069) {
                rowTrigger = new FlowsheetFakeMetadataRow(context, GraphLegend.MetadataType.VO2_MAX, row);
            }

            if (rowTrigger != null) {
                rows.add(index + 1, rowTrigger);
                // The index exists because ensureRowIndex ran at the start. Fake rows of one kind
                // share a fixed id, so later puts overwrite earlier ones.
                rowsById.put(rowTrigger.getRowId(), rowTrigger);
            }
        }
    }

    /**
     * Reverses addMetadataRows by removing every fake row from rows, from each group's id list and
     * from rowsById.
     */
    public void removeMetadataRows() {
        ArrayList<Integer> indices = new ArrayList<>();
        ArrayList<String> rowIds = new ArrayList<>();

        // Indices are gathered in descending order, so the removals below do not shift positions
        // that are still pending.
        for (int i = rows.size() - 1; i >= 0; --i) {
            FlowsheetRow row = rows.get(i);

            if (row instanceof FlowsheetFakeMetadataRow) {
                indices.add(i);
                rowIds.add(row.getRowId());
            }
        }

        for (FlowsheetRowGroup group : rowGroups) {
            ArrayList<Integer> intIndices = new ArrayList<>();

            for (String rowId : rowIds) {
                int index = group.indexOfRowId(rowId);

                if (index >= 0) {
                    intIndices.add(index);
                }
            }

            // Sorting and then removing from the highest position keeps lower positions valid
            // while the group's list shrinks.
            Collections.sort(intIndices);

            for (int i = intIndices.size() - 1; i >= 0; --i) {
                group.removeRowAt(intIndices.get(i));
            }
        }

        for (int index : indices) {
            // index is an unboxed int, so this calls List.remove(int) by position and not
            // remove(Object).
            FlowsheetRow row = rows.remove(index);

            // rowsById is built by addMetadataRows when it inserts the fake rows.
            rowsById.remove(row.getRowId());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // entryMode, entryType and status are dereferenced here, so all three must be set before
        // parceling.
        parcel.writeLong(DateUtil.toMillis(startDate));
        parcel.writeInt(entryMode.getValue());
        parcel.writeInt(entryType.getValue());
        parcel.writeString(episodeId);
        parcel.writeString(instructions);
        parcel.writeString(name);
        parcel.writeList(rowGroups);
        parcel.writeList(rows);
        parcel.writeLong(DateUtil.toMillis(endDate));
        parcel.writeInt(status.getValue());
    }

    public static final Parcelable.Creator<Flowsheet> CREATOR = new Parcelable.Creator<Flowsheet>() {
        @Override
        public Flowsheet createFromParcel(Parcel parcel) {
            return new Flowsheet(parcel);
        }

        @Override
        public Flowsheet[] newArray(int size) {
            return new Flowsheet[size];
        }
    };

    /**
     * Reads child tags case-insensitively until the parent element ends. Numeric enum codes go
     * through parseIntSafe, and rows and groups are parsed as collections of FlowsheetRow and
     * FlowsheetRowGroup elements.
     */
    @Override
    public void parseXml(XmlPullParser parser, String parent) throws IOException, XmlPullParserException {
        int eventType;
        String tagNameLowerUs;

        while (true) {
            eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG) {
                tagNameLowerUs = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(parser));
                switch (tagNameLowerUs) {
                    case "name":
                        setName(parser.nextText());
                        break;
                    case "entrytype":
                        setEntryType(FlowsheetEntryType.toEntryType(TrackMyHealthUtils.parseIntSafe(parser.nextText())));
                        break;
                    case "entrymode":
                        setEntryMode(FlowsheetEntryMode.toEntryMode(TrackMyHealthUtils.parseIntSafe(parser.nextText())));
                        break;
                    case "status":
                        setStatus(FlowsheetStatus.toStatus(TrackMyHealthUtils.parseIntSafe(parser.nextText())));
                        break;
                    case "rows":
                        setRows(XmlUtils.parseCollection(parser, "FlowsheetRow", "Rows", FlowsheetRow.class).getObjectList());
                        break;
                    case "rowgroups":
                        setRowGroups(XmlUtils.parseCollection(parser, "FlowsheetRowGroup", "RowGroups", FlowsheetRowGroup.class).getObjectList());
                        break;
                    case "startdate": {
                        String dateString = parser.nextText();
                        // A blank date string leaves the date unchanged, which is null on a fresh
                        // object; the same holds for the end date.
                        if(!StringUtils.isNullOrWhiteSpace(dateString)) {
                            setStartDate(DateUtil.parseDate(dateString, DateUtil.DateFormatType.SERVER_DATE));
                        }
                        break;
                    }
                    case "enddate": {
                        String dateString = parser.nextText();
                        if(!StringUtils.isNullOrWhiteSpace(dateString)) {
                            setEndDate(DateUtil.parseDate(dateString, DateUtil.DateFormatType.SERVER_DATE));
                        }
                        break;
                    }
                    case "instructions":
                        setInstructions(parser.nextText());
                        break;
                    case "episodeid":
                        setEpisodeId(parser.nextText());
                        break;
                }
            }

            if (!XmlUtils.shouldContinue(parser, eventType, parent)) {
                break;
            }
        }
    }
}
