package epic.mychart.android.library.externalaccounts.shared.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.externalaccounts.shared.interfaces.ExternalAccountActionListener;
import epic.mychart.android.library.externalaccounts.shared.supportclasses.FlowsheetSyncManager;
import epic.mychart.android.library.externalaccounts.shared.supportclasses.HealthMetricMapper;
import epic.mychart.android.library.externalaccounts.shared.supportclasses.LinkedOrganizationStorage;
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource;
import epic.mychart.android.library.utilities.ThisDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ExternalAccountInfo is the class that will contain information about external accounts such
 * as whether or not they are allowed at the current organization, any accounts the current user
 * has linked, the Allowed Row Information as well as the Link Information.
 */
public class ExternalAccountInfo
{
    /**
     * Rebuilds from the parcel; the read order in the Parcel constructor must match whatever
     * writes it.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        public ExternalAccountInfo createFromParcel(Parcel source)
        {
            return new ExternalAccountInfo(source);
        }

        public ExternalAccountInfo[] newArray(int size)
        {
            return new ExternalAccountInfo[size];
        }
    };


    @SerializedName("AllowExternalAccountLinking")
    private boolean _allowExternalAccountLinking = false;

    @SerializedName("AllowedRows")
    private List<AllowedRowInformation> _allowedRows = new ArrayList<>();

    @SerializedName("Devices")
    private List<LinkedDevice> _linkedDevices = new ArrayList<>();

    @SerializedName("LinkInformation")
    private LinkInformation _linkInformation = new LinkInformation();

    /**
     * Defaults to 90 days; getMaxSyncDays also falls back to 90 when the value is zero or
     * negative.
     */
    @SerializedName("MaxSyncDays")
    private int _maxSyncDays = 90;

    private FlowsheetReadingExternalSource externalSource = FlowsheetReadingExternalSource.GOOGLE_FIT;
    /**
     * Stays null until normalizeLinkState or the Parcel constructor fills it.
     */
    private int[] rowTypes = null;
    /**
     * Built once on first use; later changes to _allowedRows are not reflected.
     */
    private HashMap<Integer, String> unitsByType;

    /**
     * Returns whether external account linking is allowed.
     */
    public boolean isAllowExternalAccountLinking()
    {
        return _allowExternalAccountLinking;
    }

    /**
     * Returns the list of AllowedRowInformation objects
     */
    public List<AllowedRowInformation> getAllowedRows()
    {
        return _allowedRows;
    }

    /**
     * Returns a list of all possible devices that have been connected to this external account.
     */
    public List<LinkedDevice> getLinkedDevices()
    {
        return _linkedDevices;
    }

    /**
     * Returns the Link Information - which includes whether the device linked is the same device making the request.
     */
    public LinkInformation getLinkInformation()
    {
        return _linkInformation;
    }

    /**
     * The max number of days that data can be synced back from the external account
     */
    public int getMaxSyncDays()
    {
        // Zero or negative values from the server fall back to the 90-day default.
        if (_maxSyncDays > 0)
        {
            return _maxSyncDays;
        }
        else
        {
            return 90;
        }
    }

    /**
     * Returns the External Software that this ExternalAccountInfo object is currently holding information for.
     */
    public FlowsheetReadingExternalSource getExternalSource()
    {
        return externalSource;
    }

    /**
     * Set the External Source for this ExternalAccountInfo object
     *
     * @param source the external source
     */
    public void setExternalSource(FlowsheetReadingExternalSource source)
    {
        externalSource = source;
    }

    /**
     * Returns an integer array representation of the type codes returned by the server
     */
    public int[] getRowTypes()
    {
        return rowTypes;
    }

    /**
     * Returns a map of units by the integer type codes for the row.
     */
    public HashMap<Integer, String> getUnitsByType()
    {
        // Rows with a blank unit are left out; with duplicate type codes the last row wins.
        if (unitsByType == null)
        {
            unitsByType = new HashMap<>();
            for (AllowedRowInformation allowedRow : _allowedRows)
            {
                String unit = allowedRow.getUnit();
                if (!StringUtils.isNullOrWhiteSpace(unit))
                {
                    unitsByType.put(allowedRow.getTypeCode(), allowedRow.getUnit());
                }
            }
        }
        return unitsByType;
    }

    /**
     * Returns true if the linked device with the passed in id is paired with a client other than this device.
     *
     * @param userId The id of the linked device to check.
     */
    public boolean isLinkedToOtherUser(String userId)

    {
        for (LinkedDevice device : _linkedDevices)
        {
            // Matches ids case-insensitively; returns on the first match, so later duplicates are
            // ignored.
            if (device.getId().equalsIgnoreCase(userId))
            {
                // True when the device is paired with a client id other than this device's id,
                // case-insensitively.
                return !(ThisDevice.getOrCreateDeviceId().equalsIgnoreCase(device.getPairedClientId()));
            }

        }
        return false;
    }

    /**
     * Default no-args constructor - member collections are initialized by their field initializers.
     */
    public ExternalAccountInfo()
    {
    }

    /**
     * Create an ExternalAccountInfo object from a Parcel.
     *
     * @param in Input Parcel.
     */
    public ExternalAccountInfo(Parcel in)
    {
        // The linking flag is read as a one-element boolean array.
        boolean[] bools = new boolean[1];
        in.readBooleanArray(bools);
        _allowExternalAccountLinking = bools[0];
        in.readTypedList(_allowedRows, AllowedRowInformation.CREATOR);
        in.readTypedList(_linkedDevices, LinkedDevice.CREATOR);
        _linkInformation = in.readParcelable(LinkInformation.class.getClassLoader());
        _maxSyncDays = in.readInt();
        // A length of zero or less leaves rowTypes null rather than an empty array.
        int rowTypesLength = in.readInt();
        if(rowTypesLength > 0)
        {
            rowTypes = new int[rowTypesLength];
            in.readIntArray(rowTypes);
        }
    }

    /**
     * Collects the row types supported by the current external source and resets link state
     * that no longer applies.
     */
    public void normalizeLinkState()
    {
        ArrayList<Integer> tmpRowTypes = new ArrayList<>();
        AllowedRowInformation bpSys = null,
                bpDia = null;
        // Gson can set these lists to null from a null JSON value, so they are replaced with empty
        // lists before use.
        if (_allowedRows == null)
        {
            _allowedRows = new ArrayList<>();
        }
        if(_linkedDevices == null)
        {
            _linkedDevices = new ArrayList<>();
        }
        // Rows 32007 and 32008 are only kept as a pair; a lone one is dropped
        for (AllowedRowInformation allowedRow : _allowedRows)
        {
            // A lone 32007 or 32008 is dropped from _allowedRows too, so the two only appear
            // together.
            int currentRowType = allowedRow.getTypeCode();
            if (currentRowType == 32008)
            {
                bpDia = allowedRow;
            }
            else if (currentRowType == 32007)
            {
                bpSys = allowedRow;
            }
            else
            {
                // Other rows are kept in rowTypes only if the mapper supports them for the current
                // source.
                if (HealthMetricMapper.isSourceSupported(currentRowType, externalSource))
                {
                    tmpRowTypes.add(currentRowType);
                }
            }
        }
        if (bpSys != null && bpDia != null)
        {
            tmpRowTypes.add(32007);
            tmpRowTypes.add(32008);
        }
        else if (bpSys != null)
        {
            _allowedRows.remove(bpSys);
        }
        else if (bpDia != null)
        {
            _allowedRows.remove(bpDia);
        }
        // Unboxes the collected Integers; the result is never null, only possibly empty.
        rowTypes = tmpRowTypes.stream().mapToInt(i -> toInt(i)).toArray();
        // With nothing usable to sync, linking is turned off and a fully linked state is cleared.
        if (_allowedRows.isEmpty() || rowTypes == null || rowTypes.length == 0)
        {
            _allowExternalAccountLinking = false;
            // Both flags are cleared only when both are set; a half-linked state is left
            // unchanged.
            if (_linkInformation.isDeviceLinked() && _linkInformation.isPatientLinked())
            {
                _linkInformation.setDeviceLinked(false);
                _linkInformation.setPatientLinked(false);
            }
        }

        // Bluetooth LE keeps a stored per-organization map that must agree with the server link
        // state.
        if (externalSource == FlowsheetReadingExternalSource.BLUETOOTH_LOW_ENERGY)
        {
            LinkedOrganizationMap map = LinkedOrganizationStorage.getMapForCurrentOrg();
            if (map == null)
            {
                // A device linked without a stored map is unlinked, passing no context or
                // listener.
                if(_linkInformation.isDeviceLinked())
                {
                    FlowsheetSyncManager.unlinkAccountBySource((Context) null, externalSource, (ExternalAccountActionListener) null);
                }
            }
            else if (!_linkInformation.isDeviceLinked())
            {
                // A stored map without a device link is stale and is removed.
                LinkedOrganizationStorage.unlinkMap();
            }
            else if (map.isCurrentPatient())
            {
                // The map is only reconciled when it belongs to the current patient; other
                // patients' maps are left untouched.
                if (!_linkInformation.isPatientLinked())
                {
                    LinkedOrganizationStorage.unlinkMap();
                }
                else
                {
                    LinkedOrganizationStorage.updateMapWithInfo(this);
                }
            }
        }
    }

    /**
     * Explicit unboxing helper for the stream; a null element would throw here.
     */
    private static int toInt(Integer integer)
    {
        return integer;
    }
}
