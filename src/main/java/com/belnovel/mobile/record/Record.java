/*
 * Base of each reading kind: the record type and source peripheral ID are fixed at construction,
 * and the time, zone and source fields are serialised along with the subclass values. Time and
 * zone default to the moment and the device zone at construction, until a setter replaces them.
 */
package com.belnovel.mobile.record;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belnovel.mobile.Peripheral;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * A health reading submitted to the user's account: when it was taken, where it came from and an
 * activity ID that lets the service recognise a reading sent twice. Subclasses hold the values.
 */
public abstract class Record {
    private final String recordType;
    @Nullable
    private final Integer peripheralID;
    @NonNull
    private Date timestamp = new Date();
    @NonNull
    private String timeZone = TimeZone.getDefault().getID();
    @Nullable
    private String activityID;
    @Nullable
    private String hashedActivityId;
    @Nullable
    private String originalSource;
    @Nullable
    private String sourcePeripheral;
    @NonNull
    private final Map<String, Object> extras = new HashMap<>();

    protected Record(@NonNull String recordType, @Nullable Peripheral peripheral) {
        this.recordType = recordType;
        this.peripheralID = peripheral != null ? peripheral.getPeripheralID() : null;
    }

    public String getRecordType() {
        return recordType;
    }

    @Nullable
    public Integer getPeripheralID() {
        return peripheralID;
    }

    @NonNull
    public Date getTimestamp() {
        // Returns the held Date itself, so changing that object changes this record's time.
        return timestamp;
    }

    /** Sets the time, keeping the device's time zone. */
    public void setTimestamp(@NonNull Date timestamp) {
        // The zone stays whatever was last set; it is the constructed default only if the
        // two-argument form was never called.
        this.timestamp = timestamp;
    }

    /** Sets the time and the zone it was taken in. */
    public void setTimestamp(@NonNull Date timestamp, @NonNull TimeZone timeZone) {
        this.timestamp = timestamp;
        this.timeZone = timeZone.getID();
    }

    @NonNull
    public String getTimeZone() {
        return timeZone;
    }

    @Nullable
    public String getActivityID() {
        return activityID;
    }

    public void setActivityID(@Nullable String activityID) {
        this.activityID = activityID;
    }

    @Nullable
    public String getHashedActivityId() {
        return hashedActivityId;
    }

    public void setHashedActivityId(@Nullable String hashedActivityId) {
        this.hashedActivityId = hashedActivityId;
    }

    @Nullable
    public String getOriginalSource() {
        return originalSource;
    }

    public void setOriginalSource(@Nullable String originalSource) {
        this.originalSource = originalSource;
    }

    @Nullable
    public String getSourcePeripheral() {
        return sourcePeripheral;
    }

    public void setSourcePeripheral(@Nullable String sourcePeripheral) {
        this.sourcePeripheral = sourcePeripheral;
    }

    @NonNull
    public Map<String, Object> getExtras() {
        // The live map is returned, so callers add extra fields through it; HashMap gives no key
        // order and no synchronisation.
        return extras;
    }
}
