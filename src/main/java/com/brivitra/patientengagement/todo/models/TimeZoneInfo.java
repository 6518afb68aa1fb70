/*
 * Wraps a Java TimeZone chosen by title and derives display values from it for one reference date:
 * the city name, long and short names, a GMT label and the current offset. initialize computes all
 * of these together, and each getter reruns it when its field is null or empty. Instances sort
 * pinned first, then preferred, then by city name, while equality and hashing use the title alone.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Wrapper class around Java's TimeZone
 */

public class TimeZoneInfo implements Comparable {
    private String cityName;
    private TimeZone zone;
    private String longName;
    private String shortName;
    private String gmtLabel;
    private boolean preferred = false;
    private boolean pinned = false;
    @SerializedName("Title") private String _title;
    /**
     * Fixed once set, because initialize fills it only when null. The labels therefore stay tied
     * to that instant rather than moving with the clock.
     */
    private Date referenceDate;

    public TimeZoneInfo(String title){
        _title = title;
        initialize();
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setPreferred(boolean preferred) {
        this.preferred = preferred;
    }

    public String getCityName() {
        if(cityName == null || cityName.isEmpty()){
            initialize();
        }
        return cityName;
    }

    /**
     * Returns 0 for the GMT zone. Otherwise it adds the zone's DST savings to the raw offset when
     * referenceDate falls in daylight time. For example, a raw offset of -6h in DST gives
     * -18,000,000 ms (-5h).
     */
    public int getCurrentOffset(){
        if (zone.getID().equals("GMT")) return 0;
        boolean inDST = zone.inDaylightTime(referenceDate);
        int offset = zone.getRawOffset();
        if(inDST){
            offset += zone.getDSTSavings();
        }
        return offset;
    }

    private String formatOffset(int offset) {
        if(offset < 0){
            return "-" + formatOffset(-offset);
        }
        // Formats hours plus leftover minutes, each as two digits. For example, 19,800,000 ms
        // gives "05:30" and -18,000,000 ms gives "-05:00".
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toHours(offset), TimeUnit.MILLISECONDS.toMinutes(offset) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(offset)));
    }
    public TimeZoneInfo(String title, Date date) {
        this._title = title;
        this.referenceDate = date;
        initialize();
    }

    private void initialize(){
        // An unrecognized title yields the GMT zone, per TimeZone.getTimeZone.
        this.zone = TimeZone.getTimeZone(this._title);
        if(referenceDate == null){
            referenceDate = Calendar.getInstance(zone).getTime();
        }
        String[] split = zone.getID().split("/");
        // The last path segment of the zone ID becomes the city; for example, "America/New_York"
        // gives "New York".
        cityName = split[split.length - 1].replace('_', ' ');
        boolean inDst = zone.inDaylightTime(referenceDate);
        longName = this.zone.getDisplayName(inDst, TimeZone.LONG);
        shortName = this.zone.getDisplayName(inDst, TimeZone.SHORT);
        // The GMT label is built before the short name is trimmed, so a zone at -5 hours that is
        // named by letters gets "GMT-05:00".
        if(!shortName.startsWith("GMT")){
            gmtLabel = "GMT" + formatOffset(getCurrentOffset());
        }else{
            gmtLabel = shortName;
        }
        // Shortens offset-style names; for example, "GMT+05:00" becomes "GMT+5".
        shortName = shortName.replace("+0", "+");
        shortName = shortName.replace(":00", "");
    }

    public String getGmtLabel() {
        if(gmtLabel == null || gmtLabel.isEmpty()){
            initialize();
        }
        return gmtLabel;
    }

    @Override
    public int compareTo(Object in) {
        TimeZoneInfo info = (TimeZoneInfo)in;
        // Returns -1 when only this instance is pinned. An argument that is not a TimeZoneInfo
        // throws ClassCastException.
        if(isPinned() != info.isPinned()) return isPinned() ? -1 : 1;
        if(isPreferred() != info.isPreferred()) return isPreferred() ? -1 : 1;
        return getCityName().compareTo(info.getCityName());
    }

    public String getShortName() {
        if(shortName == null || shortName.isEmpty()){
            initialize();
        }
        return shortName;
    }

    public String getLongName() {
        if(longName == null || longName.isEmpty()){
            initialize();
        }
        return longName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TimeZoneInfo that = (TimeZoneInfo) o;
        // Only the title counts, so two instances with different reference dates or pinned flags
        // are equal.
        return Objects.equals(_title, that._title);
    }

    public TimeZone getZone(){
        if(zone == null){
            initialize();
        }
        return zone;
    }

    public String getTitle() {
        return _title;
    }

    public boolean isPinned() {
        return pinned;
    }

    @Override
    public int hashCode() {
        return Objects.hash(_title);
    }

    public boolean isPreferred() {
        return preferred;
    }
}
